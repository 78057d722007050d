package com.samsung.android.sdk.scloud.client;

/**
 * The account credentials and push settings an app hands to the SDK.
 */
public class ApiClient {

    public String accessToken;
    public String uid;
    public String pushToken;
    public String pushName;
    public String pushAppId;
    public String cid;
}
