/*
 * Fetches the current change point from the server and passes its nextChangePoint value, as a
 * String, to the response listener. createRequest sends the bare API URL. handleStream reads the
 * body, optionally logs it, and pulls out that single field.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DriveGetChangePointImpl extends ResponsiveJob {

    private static final String TAG = DriveGetChangePointImpl.class.getSimpleName();

    public DriveGetChangePointImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        SContext sContext = apiContext.scontext;
        StringBuilder sb = new StringBuilder(getApiUrl(sContext));

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeaders, InputStream inputStream) throws SamsungCloudException {
        Response scloudResponse = consume(inputStream);
        JsonObject object = scloudResponse.toJson();

        // The response is turned into a string for the log only when logging is enabled.
        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] :" + scloudResponse.toString());
        }

        // If the body has no nextChangePoint field, Gson's get returns null. The getAsString call
        // then throws a NullPointerException, not a SamsungCloudException.
        String nextChangePoint = object.get("nextChangePoint").getAsString();
        request.getResponseListener().onResponse(nextChangePoint);
    }
}
