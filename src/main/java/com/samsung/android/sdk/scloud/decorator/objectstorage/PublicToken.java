package com.samsung.android.sdk.scloud.decorator.objectstorage;

/**
 * One entry of public_token_list in the response: a public URL of a file and when it expires.
 */
public class PublicToken {
    long expiry_time;
    String public_url;
}
