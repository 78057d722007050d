package com.samsung.android.sdk.scloud.decorator.objectstorage;

/**
 * A file already stored, given by its size, hashes and content type, to be linked into the
 * container targetCid.
 */
public class LinkFile {
    public String targetCid;
    public long size;
    public String checksum;
    public String hash;
    public String contentType;
}
