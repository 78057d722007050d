package com.samsung.android.sdk.scloud.api.data.job;

import android.content.ContentValues;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Asks whether a blob of the table must be sent: posts its hash, checksum, size and content_type to
 * {tablename}/blobs. The listener gets the answer as ContentValues: "free" (space left), "url" (where
 * to send the blob) or "rcode" 100001 (the server has it already).
 */
public class DataUploadCheckJobImpl extends ResponsiveJob {

    private static final String TAG = DataUploadCheckJobImpl.class.getSimpleName();
    private static final String BLOBS = "/blobs";

    public DataUploadCheckJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        StringBuilder url = new StringBuilder(getApiUrl(context.scontext));
        url.append(context.apiParams.getAsString("tablename")).append(BLOBS);

        JsonObject json = new JsonObject();
        json.addProperty("hash", context.contentParam.getAsString("hash"));
        json.addProperty("checksum", context.contentParam.getAsString("checksum"));
        json.addProperty("size", context.contentParam.getAsLong("size"));
        json.addProperty("content_type", context.contentParam.getAsString("content_type"));

        final HttpRequest request = getHttpRequestBuilder(context, url.toString())
                .payload("application/json", json.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();

        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream responseStream) throws SamsungCloudException {

        Response response = consume(responseStream);

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        request.getResponseListener().onResponse(toContentValues(response.toJson()));
    }

    /**
     * The top-level values of the answer, each as its text; nested values are left out.
     */
    static ContentValues toContentValues(JsonObject json) {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                contentValues.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return contentValues;
    }
}
