/*
 * Reads an InputStream to its end into memory and decodes the bytes as UTF-8. Any IOException
 * during the read comes back as a SamsungCloudException with code IO_EXCEPTION.
 */
package com.samsung.android.sdk.scloud.network;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamParser {

    /**
     * Reads the stream to its end as UTF-8 text. The stream is left open.
     */
    public static String parseString(InputStream inputStream) throws SamsungCloudException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is copied in 8 KB chunks and decoded only after all bytes are in. Because
            // of this, a multi-byte character split across two reads still decodes whole.
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }
}
