package com.samsung.android.sdk.scloud.api.media.job;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.media.extended.MediaExtendedApiContract;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Asks where to upload a binary, for the photo named by apiParams "photoId" when there is one.
 * The body describes the local file from contentParam. The reply reaches the listener as
 * ContentValues with any of "free", "url" (where the binary goes) and "rcode" (100001: the binary
 * is there already).
 */
public class MediaUploadCheckJobImpl extends ResponsiveJob {

    private static final String[] STRING_FIELDS = {"hash", "checksum", "content_type"};

    public MediaUploadCheckJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        // The path ends in '?'. Without a photo id, the binary is kept by its hash for a photo
        // created with that hash later.
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        if (apiContext.apiParams != null && apiContext.apiParams.containsKey(MediaExtendedApiContract.PARAMETER.PHOTO_ID)) {
            UrlUtil.addUrlParameter(sb, MediaExtendedApiContract.PARAMETER.PHOTO_ID,
                    apiContext.apiParams.getAsString(MediaExtendedApiContract.PARAMETER.PHOTO_ID), true);
        }

        JsonObject requestJson = new JsonObject();
        for (String field : STRING_FIELDS) {
            if (apiContext.contentParam.containsKey(field)) {
                requestJson.addProperty(field, apiContext.contentParam.getAsString(field));
            }
        }
        requestJson.addProperty("size", apiContext.contentParam.getAsLong("size"));

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload(MediaExtendedApiContract.PARAMETER.CONTENT_TYPE_JSON, requestJson.toString())
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream inputStream) throws SamsungCloudException {
        JsonObject object = consume(inputStream).toJson();

        ContentValues values = new ContentValues();
        if (object.has("free")) {
            values.put("free", object.get("free").getAsLong());
        }
        if (object.has("url")) {
            values.put("url", object.get("url").getAsString());
        }
        if (object.has("rcode")) {
            values.put("rcode", object.get("rcode").getAsLong());
        }
        request.getResponseListener().onResponse(values);
    }
}
