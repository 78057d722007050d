/*
 * Sends a description of the local file and hands the reply on as ContentValues. The body holds
 * any of six string fields found in contentParam, plus size. The query carries fileId only when
 * apiParams has one. So a new upload and a replacement share one job and differ only in the url.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Asks the server whether a binary may be uploaded, before it is sent. The body describes the
 * local file; an update names the file it replaces by "fileId" in the query. The reply reaches
 * the listener as ContentValues with any of "free", "upload_token", "url" and "rcode".
 */
public class DriveUploadCheckJobImpl extends ResponsiveJob {

    /**
     * Each is copied only when contentParam has it, always written as a JSON string.
     */
    private static final String[] STRING_FIELDS = {"hash", "checksum", "content_type", "type", "parent", "name"};

    public DriveUploadCheckJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        // With the '?'-ending path DriveApiImpl passes, an update with fileId abc gives
        // ...tokens?fileId=abc&.
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        // A new upload has no apiParams at all.
        if (apiContext.apiParams != null && apiContext.apiParams.containsKey("fileId")) {
            sb.append("fileId").append('=').append(apiContext.apiParams.getAsString("fileId")).append('&');
        }

        JsonObject requestJson = new JsonObject();
        // A key that is absent is left out of the body, not sent as null.
        for (String field : STRING_FIELDS) {
            if (apiContext.contentParam.containsKey(field)) {
                requestJson.addProperty(field, apiContext.contentParam.getAsString(field));
            }
        }
        // size is written unconditionally. If it is missing, getAsLong returns null and Gson
        // stores a JSON null.
        requestJson.addProperty("size", apiContext.contentParam.getAsLong("size"));

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload("application/json;charset=UTF-8", requestJson.toString())
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeaders, InputStream inputStream) throws SamsungCloudException {
        // The whole body is read and parsed before any field is copied.
        Response response = consume(inputStream);
        JsonObject object = response.toJson();

        ContentValues values = new ContentValues();
        // free and rcode are copied as longs, upload_token and url as strings; absent keys stay
        // absent in the result.
        if (object.has("free")) {
            values.put("free", object.get("free").getAsLong());
        }
        if (object.has("upload_token")) {
            values.put("upload_token", object.get("upload_token").getAsString());
        }
        if (object.has("url")) {
            values.put("url", object.get("url").getAsString());
        }
        if (object.has("rcode")) {
            values.put("rcode", object.get("rcode").getAsLong());
        }
        // The listener is called even when the reply has none of the four keys, and then gets
        // empty ContentValues.
        request.getResponseListener().onResponse(values);
    }
}
