package com.samsung.android.sdk.scloud.network.visitor;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.IOException;

/**
 * Hands a String body to the visitor that writes it.
 */
public class StringPayloadWriter {

    public <T> void accept(PayloadWriterVisitor<T> visitor, PayloadWriterVisitor.Payload<T> payload)
            throws IOException, SamsungCloudException {
        visitor.visit(payload, this);
    }
}
