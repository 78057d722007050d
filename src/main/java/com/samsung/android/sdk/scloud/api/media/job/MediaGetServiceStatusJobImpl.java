/*
 * Sends one request to the base api URL with no query and no body, wiring only the response and
 * network status listeners, so no progress is reported.
 */
package com.samsung.android.sdk.scloud.api.media.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Reads the media service status. The reply reaches the listener as a JsonObject.
 */
public class MediaGetServiceStatusJobImpl extends ResponsiveJob {

    public MediaGetServiceStatusJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        // The URL is used as getApiUrl returns it; nothing in apiParams or contentParam is read.
        HttpRequest request = getHttpRequestBuilder(apiContext, getApiUrl(apiContext.scontext))
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }
}
