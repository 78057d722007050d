package com.samsung.android.sdk.scloud.decorator.data;

/**
 * One blob a record refers to: the column that holds its hash, and a url to download it from.
 */
public class Reference {
    public String record_id;
    public String column_name;
    public String blob_hash;
    public String url;
}
