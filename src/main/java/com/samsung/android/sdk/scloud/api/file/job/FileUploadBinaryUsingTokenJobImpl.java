package com.samsung.android.sdk.scloud.api.file.job;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ProgressiveJob;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Puts the file at PATH_TO_UPLOAD to the signed URL in apiParams "url". When contentParam holds
 * RANGE_START (the last byte the server already has) the upload goes on from the byte after it.
 * The reply reaches the listener as ContentValues: "content_range" ("a-b/total") and the "url" of
 * the next chunk while the upload is incomplete, neither once it is done.
 */
public class FileUploadBinaryUsingTokenJobImpl extends ProgressiveJob {

    private static final String CONTENT_RANGE = "Content-Range";
    private static final String OCTET_STREAM = "application/octet-stream";

    public FileUploadBinaryUsingTokenJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl);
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

        // The signed URL is whole, so the api path is not put in front of it.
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
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeaders, InputStream inputStream) throws SamsungCloudException {
        Response response = consume(inputStream);
        JsonObject object = response.toJson();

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
    protected void handleProgress(HttpRequest request, Map<String, List<String>> responseHeaders, long transferred, long total) throws SamsungCloudException {
        if (request.getProgressListener() != null) {
            request.getProgressListener().onProgress(transferred, total);
        }
    }
}
