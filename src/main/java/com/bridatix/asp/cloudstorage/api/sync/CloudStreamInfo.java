package com.bridatix.asp.cloudstorage.api.sync;

import java.io.InputStream;

/**
 * The bytes of a cloud file that were asked for: a stream of {@link #getLength()} bytes, the file's mime type, and,
 * when a range was asked for, its content range ("bytes first-last/size").
 */
public class CloudStreamInfo {

    private final InputStream mStream;

    private final long mLength;

    private final String mMimeType;

    private final String mContentRange;

    public CloudStreamInfo(final InputStream stream, final long length, final String mimeType, final String contentRange) {
        mStream = stream;
        mLength = length;
        mMimeType = mimeType;
        mContentRange = contentRange;
    }

    public InputStream getStream() {
        return mStream;
    }

    public long getLength() {
        return mLength;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getContentRange() {
        return mContentRange;
    }
}
