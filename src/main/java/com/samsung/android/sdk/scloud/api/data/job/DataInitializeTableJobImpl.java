/*
 * Clears one or more tables on the server and reports the resulting init timestamp. createRequest
 * turns the PAYLOAD string from contentParam into a JSON array with JsonUtil.toJsonArray, wraps it
 * as table_names and sends it to <base>clear?. handleStream reads meta.init_timestamp from the
 * reply and passes it to the response listener as a long.
 */
package com.samsung.android.sdk.scloud.api.data.job;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.JsonUtil;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DataInitializeTableJobImpl extends ResponsiveJob {

    private static final String TAG = DataInitializeTableJobImpl.class.getSimpleName();
    /**
     * Path segment appended straight after the API base URL and followed by an empty query string
     * '?'.
     */
    private static final String CLEAR = "clear";

    public DataInitializeTableJobImpl(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {

        String tableNames = context.contentParam.getAsString("PAYLOAD");

        JsonObject jobject = new JsonObject();
        // The body has the form {"table_names":[...]}, with the array built from the PAYLOAD
        // string.
        jobject.add("table_names", JsonUtil.toJsonArray(tableNames));

        StringBuilder url = new StringBuilder(getApiUrl(context.scontext));
        url.append(CLEAR).append('?');

        final HttpRequest request = getHttpRequestBuilder(context, url.toString())
                .payload("application/json", jobject.toString())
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

        // The reply needs a meta object containing init_timestamp; without it this chain throws
        // before the listener runs.
        long init_timestamp = response.toJson().get("meta")
                .getAsJsonObject()
                .get("init_timestamp")
                .getAsLong();

        request.getResponseListener().onResponse(init_timestamp);
    }
}
