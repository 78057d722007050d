/*
 * Computes SHA-256 digests and returns them as lowercase hex. The input is either a file's bytes,
 * streamed in 8 KB chunks, or the UTF-8 bytes of several strings joined with nulls skipped. Each
 * call takes a new MessageDigest, so no digest state is shared between callers.
 */
package com.samsung.android.sdk.scloud.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    private static final String SHA_256 = "SHA-256";

    /**
     * The SHA-256 of the file's content, in lowercase hex.
     */
    public static String getFileSHA256(File file) throws IOException {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        return toHex(digest.digest());
    }

    /**
     * The checksum of a content hash under an account token: SHA-256 hex of hash + token.
     */
    public static String makeChecksum(String hash, String token) {
        // The hash comes first, then the token: hash "a" with token "b" digests "ab". A null token
        // digests the hash alone.
        return sha256(join(hash, token));
    }

    /**
     * The x-sc-hash header: SHA-256 hex of uid + token + appId + deviceId.
     */
    public static String makeHeaderHash(String uid, String token, String appId, String deviceId) {
        return sha256(join(uid, token, appId, deviceId));
    }

    /**
     * Nulls join as empty text.
     */
    private static String join(String... values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (value != null) {
                builder.append(value);
            }
        }
        return builder.toString();
    }

    private static String sha256(String text) {
        return toHex(newDigest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance(SHA_256);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        // Two characters per byte, so a 32-byte SHA-256 digest becomes 64 characters.
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // For a byte argument, %x prints the unsigned value, so -1 becomes "ff" and 10 becomes
            // "0a".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
