/*
 * Writes a request payload to an HTTP output stream, acting as the visitor whose visit overload is
 * picked by the payload writer type. A string payload is sent as UTF-8 text. A file payload is
 * streamed from the byte offset held in payload.transferred, and that same field grows as chunks
 * go out, so progress and any later resume share one counter.
 */
package com.samsung.android.sdk.scloud.network.base;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.ByteBufferWriter;
import com.samsung.android.sdk.scloud.network.visitor.FilePayloadWriter;
import com.samsung.android.sdk.scloud.network.visitor.PayloadWriterVisitor;
import com.samsung.android.sdk.scloud.network.visitor.StringPayloadWriter;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

public class PayloadWriterVisitorImpl implements PayloadWriterVisitor<OutputStream> {

    private static final String TAG = PayloadWriterVisitorImpl.class.getSimpleName();

    @Override
    public void visit(final Payload<OutputStream> payload, StringPayloadWriter payloadWriter)
            throws IOException, SamsungCloudException {
        if (LOG.isLogEnabled()) {
            LOG.d(TAG, (String) payload.content);
        }

        // UTF-8 is fixed here whatever the platform default is. The writer is flushed but not
        // closed, since closing it would also close payload.output.
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(payload.output, "UTF-8"));
        bufferedWriter.write((String) payload.content);
        bufferedWriter.flush();
    }

    @Override
    public void visit(final Payload<OutputStream> payload, FilePayloadWriter payloadWriter)
            throws IOException, SamsungCloudException {
        try (FileInputStream fileInputStream = new FileInputStream((File) payload.content)) {

            // The whole file's length, not what the stream has left, so progress reports count
            // from the file's start, not from the resume point.
            final long total = ((File) payload.content).length();

            // Resumes after the bytes already sent: with a 1000-byte file and transferred at 400,
            // copying starts at byte 400.
            fileInputStream.skip(payload.transferred);

            final BufferedOutputStream output = new BufferedOutputStream(payload.output);
            final WritableByteChannel channel = Channels.newChannel(output);

            ByteBufferWriter.write(channel, fileInputStream, new ByteBufferWriter.BufferWriterListener() {
                @Override
                public void onWritten(long transferred) throws SamsungCloudException {
                    if (payload.transferListener != null) {
                        // Each reported count is added to the running total, so in that example a
                        // 300-byte chunk reports 700 of 1000. The counter only advances when a
                        // listener is set.
                        payload.transferred += transferred;
                        payload.transferListener.onTransferred(payload.httpRequest, null, payload.transferred, total);
                    }
                }
            });

            // Closing the channel closes the BufferedOutputStream beneath it, which flushes any
            // buffered bytes and closes payload.output.
            channel.close();
        }
    }
}
