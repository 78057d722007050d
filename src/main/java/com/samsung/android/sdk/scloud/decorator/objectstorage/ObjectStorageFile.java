package com.samsung.android.sdk.scloud.decorator.objectstorage;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

/**
 * ObjectStorageFile can be used to share file with other cloud accounts by sharing token
 * It can create it with file upload or file link
 */
public class ObjectStorageFile {
    /**
     * A value of -1 (or below) for size or expiry, or a null or empty string, means the field was
     * never set; the getters throw 999000026 instead of returning it.
     */
    private long size = -1;
    private long expiry_time = -1;
    private String content_type = null;
    private String public_url = null;

    /**
     * Constructor for getting parameters of a file
     *
     * @param size interval size of file.
     * @param expiryTime expiration date of file.
     * @param contentType format of file.
     */
    protected ObjectStorageFile(long size, long expiryTime, String contentType) {
        // This constructor leaves public_url null, so getPublicUrl() throws on instances built
        // this way.
        this.size = size;
        this.expiry_time = expiryTime;
        this.content_type = contentType;
    }
    /**
     * Constructor for a file to be used to share a token.
     *
     * @param expiryTime expiration date of file.
     * @param publicUrl url of file.
     */
    protected ObjectStorageFile(long expiryTime, String publicUrl) {
        // This constructor leaves size at -1 and content_type null, so getSize() and
        // getContentType() throw on instances built this way.
        this.public_url = publicUrl;
        this.expiry_time = expiryTime;
    }

    /**
     * Gets url of a file.
     *
     * @return url.
     */
    public String getPublicUrl() throws SamsungCloudException {
        if (public_url == null || public_url.isEmpty())
            throw new SamsungCloudException("Public url is not supported", SamsungCloudException.Code.NOT_SUPPORT_VALUE);
        return public_url;
    }

    /**
     * Gets content type of a file.
     *
     * @return content type.
     */
    public String getContentType() throws SamsungCloudException {
        if (content_type == null || content_type.isEmpty())
            throw new SamsungCloudException("Content type is not supported", SamsungCloudException.Code.NOT_SUPPORT_VALUE);
        return content_type;
    }
    /**
     * Gets size of a file.
     *
     * @return size.
     */
    public long getSize() throws SamsungCloudException {
        // A size of 0 is returned normally; only negative values count as unset.
        if (size <= -1)
            throw new SamsungCloudException("Size is not supported", SamsungCloudException.Code.NOT_SUPPORT_VALUE);
        return size;
    }
    /**
     * Gets expiration date of a file.
     *
     * @return expiration date.
     */
    public long getExpiryTime() throws SamsungCloudException {
        if (expiry_time <= -1)
            throw new SamsungCloudException("Expiry time is not supported", SamsungCloudException.Code.NOT_SUPPORT_VALUE);
        return expiry_time;
    }
}
