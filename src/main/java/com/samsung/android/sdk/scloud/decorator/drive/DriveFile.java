/*
 * Holds one drive item as Gson parses it from the server's JSON, with helpers that classify the
 * item by its type and fileId fields.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class DriveFile {
    public static final String FILE = "file";
    public static final String FOLDER = "folder";
    private static final String ROOT_FOLDER = "root";

    public boolean isFolder() {
        // Null-safe: a missing type counts as not a folder.
        return (null != type) && type.equals(FOLDER);
    }

    public boolean isRoot() {
        // Reads fileId without a null check, so it expects an item that passes isValid.
        return fileId.equals(ROOT_FOLDER);
    }

    public boolean isValid() {
        return (null != fileId) && !fileId.equals("");
    }

    public String name;
    public long serverModifiedTime;
    /**
     * Boxed Long fields stay null when Gson finds no value, while primitives such as
     * serverModifiedTime default to 0.
     */
    public Long createdTime;
    public Long modifiedTime;
    public boolean trashed;
    public long trashedTime;
    public boolean permanentlyDeleted;
    public String type;
    public String processing;
    public String mimeType;
    public Long size;
    public String fileId;
    public String parent;
    @SerializedName("@binaryUrl")
    public String binaryUrl;
    @SerializedName("@thumbnailUrl")
    public String thumbnailUrl;
    public boolean restoreAllowed;
    public boolean favorite;
    public String hash;
    public String token;
    public String revision;
    public List<String> tags;
}
