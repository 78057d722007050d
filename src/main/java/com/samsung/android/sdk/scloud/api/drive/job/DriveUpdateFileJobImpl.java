/*
 * Builds one update request for a Drive file. The URL is the api path, then the fileId, then a
 * query carrying an optional ifMatch token. The JSON body holds only the keys present in
 * contentParam. The caller's response and network-status listeners are attached, and DriveFile is
 * handed to the superclass as the reply type.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.JsonUtil;

/**
 * Changes the fields of one file by PATCH. Only the fields present in contentParam are sent: name,
 * parent, favorite, tags and hash (new content). The response is parsed into DriveFile.
 */
public class DriveUpdateFileJobImpl extends ResponsiveJob {

    public DriveUpdateFileJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl, DriveFile.class);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        ContentValues values = apiContext.apiParams;
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        // The query always opens with '?', and each pair ends in '&'. For example, fileId abc with
        // token t1 gives apiUrl + "abc?ifMatch=t1&", while without a token the URL ends in a bare
        // '?'.
        sb.append(values.getAsString("fileId")).append('?');
        if (values.containsKey("token")) {
            sb.append("ifMatch").append('=').append(values.getAsString("token")).append('&');
        }

        ContentValues content = apiContext.contentParam;
        JsonObject requestJson = new JsonObject();
        if (content.containsKey("name")) {
            requestJson.addProperty("name", content.getAsString("name"));
        }
        if (content.containsKey("parent")) {
            requestJson.addProperty("parent", content.getAsString("parent"));
        }
        // getAsBoolean keeps the value a JSON true or false rather than a quoted string.
        if (content.containsKey("favorite")) {
            requestJson.addProperty("favorite", content.getAsBoolean("favorite"));
        }
        if (content.containsKey("tags")) {
            // Tags are held in contentParam as one string, which JsonUtil.toJsonArray turns into a
            // JSON array.
            requestJson.add("tags", JsonUtil.toJsonArray(content.getAsString("tags")));
        }
        if (content.containsKey("hash")) {
            requestJson.addProperty("hash", content.getAsString("hash"));
        }

        // When contentParam holds none of the five keys, the body is still sent, as {}.
        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload("application/json;charset=UTF-8", requestJson.toString())
                .build();
        return request;
    }
}
