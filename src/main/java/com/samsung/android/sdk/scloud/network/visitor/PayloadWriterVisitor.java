package com.samsung.android.sdk.scloud.network.visitor;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.Network;

import java.io.IOException;

/**
 * Writes a request body of each kind to an output of type T.
 */
public interface PayloadWriterVisitor<T> {

    /**
     * One body on its way out: content is a String or a File, transferred is the count of bytes
     * already sent (the resume offset of a File before the write starts).
     */
    class Payload<T> {
        public Object content;
        public T output;
        public long transferred;
        public Network.TransferListener transferListener;
        public HttpRequest httpRequest;
    }

    void visit(Payload<T> payload, StringPayloadWriter payloadWriter) throws IOException, SamsungCloudException;

    void visit(Payload<T> payload, FilePayloadWriter payloadWriter) throws IOException, SamsungCloudException;
}
