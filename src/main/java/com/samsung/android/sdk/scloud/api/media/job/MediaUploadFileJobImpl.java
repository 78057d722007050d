package com.samsung.android.sdk.scloud.api.media.job;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ProgressiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Puts the file at contentParam "PATH_TO_UPLOAD" to the upload URL in apiParams "url". When
 * contentParam holds RANGE_START (the last byte the server has already) the upload goes on from
 * the byte after it. The reply reaches the listener as ContentValues: "content_range"
 * ("a-b/total") and the "url" to go on with while the binary is incomplete, neither once it is
 * whole.
 */
public class MediaUploadFileJobImpl extends ProgressiveJob {

    private static final String CONTENT_RANGE = "Content-Range";
    private static final String OCTET_STREAM = "application/octet-stream";

    public MediaUploadFileJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        ContentValues content = apiContext.contentParam;
        File file = new File(content.getAsString("PATH_TO_UPLOAD"));
        long offset = 0L;
        if (content.containsKey("RANGE_START")) {
            offset = content.getAsLong("RANGE_START") + 1;
        }
        String contentType = content.containsKey("content_type") ? content.getAsString("content_type") : OCTET_STREAM;

        // The upload URL is whole, so the api path is not put in front of it.
        HttpRequest request = getHttpRequestBuilder(apiContext, apiContext.apiParams.getAsString("url"))
                .addHeader(CONTENT_RANGE, "bytes " + offset + "-" + (file.length() - 1) + "/" + file.length())
                .responseListener(listeners.responseListener)
                .progressListener(listeners.progressListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload(contentType, file, offset)
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream inputStream) throws SamsungCloudException {
        JsonObject object = consume(inputStream).toJson();

        ContentValues values = new ContentValues();
        if (object.has("content_range")) {
            values.put("content_range", object.get("content_range").getAsString());
        }
        if (object.has("url")) {
            values.put("url", object.get("url").getAsString());
        }
        request.getResponseListener().onResponse(values);
    }

    @Override
    protected void handleProgress(HttpRequest request, Map<String, List<String>> headers, long transferred, long total) throws SamsungCloudException {
        if (request.getProgressListener() != null) {
            request.getProgressListener().onProgress(transferred, total);
        }
    }
}
