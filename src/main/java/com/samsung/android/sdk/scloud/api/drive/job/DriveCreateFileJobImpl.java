/*
 * Builds the request that creates a file entry, sending its fields as a JSON body. parent and name
 * are always written. hash, favorite and tags are added only when their keys exist in
 * contentParam. DriveFile.class is handed to the base job along with the method, name and URL.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.JsonUtil;

public class DriveCreateFileJobImpl extends ResponsiveJob {

    public DriveCreateFileJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl, DriveFile.class);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));

        JsonObject requestJson = new JsonObject();
        // parent and name are written unconditionally, unlike the optional fields below, so the
        // body carries both keys in every request.
        requestJson.addProperty("parent", apiContext.contentParam.getAsString("parent"));
        requestJson.addProperty("name", apiContext.contentParam.getAsString("name"));

        if(apiContext.contentParam.containsKey("hash")) {
            requestJson.addProperty("hash", apiContext.contentParam.getAsString("hash"));
        }

        // ContentValues.getAsString turns any stored value into its string form, so a Boolean true
        // is sent as the JSON string "true", not as a JSON boolean.
        if(apiContext.contentParam.containsKey("favorite")) {
            requestJson.addProperty("favorite", apiContext.contentParam.getAsString("favorite"));
        }

        // Tags are held as one string in contentParam and are turned into a JSON array by
        // JsonUtil.toJsonArray before being added.
        if(apiContext.contentParam.containsKey("tags")) {
            requestJson.add("tags", JsonUtil.toJsonArray(apiContext.contentParam.getAsString("tags")));
        }

        // The JSON object is serialized only once, here, after every optional field has been
        // added, and is sent with a JSON UTF-8 content type.
        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload("application/json;charset=UTF-8", requestJson.toString())
                .build();
        return request;
    }
}
