/*
 * Copies bytes between files and channels through a direct 8 KB buffer and reports each chunk's
 * size to an optional listener. Two overloads copy an InputStream into a file (a FileOutputStream
 * or a RandomAccessFile) and close every stream and channel they touch. The third copies a
 * FileInputStream into a caller-supplied writable channel and closes only the input side.
 * IOException and IllegalStateException are rethrown as SamsungCloudException with code
 * IO_EXCEPTION. A null source or target makes a call return silently.
 */
package com.samsung.android.sdk.scloud.network;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public final class ByteBufferWriter {
    /**
     * 8192 bytes, the largest amount a single read can return.
     */
    private final static int BUFFER_SIZE = 8 * 1024;

    /**
     * Receives the byte count of the latest read, not a running total. Throwing from it stops the
     * copy, but the finally blocks still close the resources.
     */
    public interface BufferWriterListener {
        void onWritten(long length) throws SamsungCloudException;
    }

    /**
     * Writing starts at the output channel's current position. Both arguments are closed when the
     * method returns or throws.
     */
    public static void write(FileOutputStream out, InputStream is, BufferWriterListener bufferWriterListener) throws SamsungCloudException {
        if (out == null || is == null) {
            return;
        }

        final ReadableByteChannel rbc = Channels.newChannel(new BufferedInputStream(is));
        final FileChannel outputChannel = out.getChannel();

        try {
            final ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);

            long len;
            // A read can return fewer bytes than the buffer holds, or 0. For a 20,000-byte stream
            // with full reads, the listener gets 8192, 8192, then 3616.
            while ((len = rbc.read(buffer)) != -1) {
                ((Buffer) buffer).flip();
                outputChannel.write(buffer);
                ((Buffer) buffer).clear();
                // Called only after the chunk has gone to the output channel, so progress never
                // runs ahead of what was written.
                if (bufferWriterListener != null) {
                    bufferWriterListener.onWritten(len);
                }
            }
        } catch (IOException | IllegalStateException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        } finally {
            try {
                rbc.close();
                outputChannel.close();
                out.close();
            } catch (IOException e) {
                throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
            }
        }
    }

    /**
     * The same loop as the FileOutputStream overload. Writing begins at the file's current
     * pointer, so a caller can seek first to continue a partial file.
     */
    public static void write(RandomAccessFile out, InputStream is, BufferWriterListener bufferWriterListener) throws SamsungCloudException {
        if (out == null || is == null) {
            return;
        }

        final ReadableByteChannel rbc = Channels.newChannel(new BufferedInputStream(is));
        final FileChannel outputChannel = out.getChannel();

        try {
            final ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);

            long len;
            while ((len = rbc.read(buffer)) != -1) {
                ((Buffer) buffer).flip();
                outputChannel.write(buffer);
                ((Buffer) buffer).clear();
                if (bufferWriterListener != null) {
                    bufferWriterListener.onWritten(len);
                }
            }
        } catch (IOException | IllegalStateException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        } finally {
            try {
                rbc.close();
                outputChannel.close();
                out.close();
            } catch (IOException e) {
                throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
            }
        }
    }

    /**
     * The output channel is owned by the caller and is not closed here.
     */
    public static void write(WritableByteChannel out, FileInputStream in, BufferWriterListener bufferWriterListener) throws SamsungCloudException {
        if (out == null || in == null) {
            return;
        }

        final FileChannel inputChannel = in.getChannel();

        try {
            final ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);

            long len;
            while ((len = inputChannel.read(buffer)) != -1) {
                ((Buffer) buffer).flip();
                out.write(buffer);
                ((Buffer) buffer).clear();
                if (bufferWriterListener != null) {
                    bufferWriterListener.onWritten(len);
                }
            }
        } catch (IOException | IllegalStateException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        } finally {
            // Only the input channel and stream are closed.
            try {
                inputChannel.close();
                in.close();
            } catch (IOException e) {
                throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
            }
        }
    }

}
