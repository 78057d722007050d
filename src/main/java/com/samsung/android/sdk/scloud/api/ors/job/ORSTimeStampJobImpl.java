/*
 * Fetches a timestamp from the server. createRequest builds a request to the API URL with an empty
 * query string. handleStream reads the response body as a string, parses it to JSON and extracts a
 * time value with ORSParameterControl. That value is passed to the response listener only when it
 * is nonzero.
 */
package com.samsung.android.sdk.scloud.api.ors.job;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.ors.ORSParameterControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.StreamParser;
import com.samsung.android.sdk.scloud.util.JsonUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ORSTimeStampJobImpl extends ResponsiveJob {

    public ORSTimeStampJobImpl(final HttpRequest.Method method, final String name, final String path) {
        super(method, name, path);
    }

    @Override
    public HttpRequest createRequest(final ApiContext apiContext, final Listeners listeners)
            throws SamsungCloudException {
        SContext sContext = apiContext.scontext;

        StringBuilder urlBuilder = new StringBuilder(getApiUrl(sContext));
        // The '?' ends the path even though no parameters follow, so the URL always ends with an
        // empty query.
        urlBuilder.append('?'); // url end

        // Only the response and network-status listeners are attached, so this job reports no
        // progress.
        return getHttpRequestBuilder(apiContext, urlBuilder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
    }

    @Override
    public void handleStream(final HttpRequest request, final Map<String, List<String>> headers, final InputStream inputStream)
            throws SamsungCloudException {
        String response = StreamParser.parseString(inputStream);
        JsonObject jsonObject = JsonUtil.toJson(response);
        long time = ORSParameterControl.getServerTimeStamp(jsonObject);
        // A zero result is not delivered, so in that case the listener gets no onResponse call
        // from this method.
        if (time != 0) {
            request.getResponseListener().onResponse(time);
        }
    }
}
