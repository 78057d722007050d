/*
 * Targets one photo by appending its id and a fixed suffix to the base api URL, and wires only the
 * response and network status listeners. No body is sent and no progress is reported.
 */
package com.samsung.android.sdk.scloud.api.media.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.media.extended.MediaExtendedApiContract;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Asks for a URL that streams the photo named by apiParams "photoId". The reply reaches the listener as a JsonObject.
 */
public class MediaGetStreamJobImpl extends ResponsiveJob {
    /**
     * Appended right after the photo id.
     */
    private static final String API_SUFFIX = "/stream";

    public MediaGetStreamJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        // Joined with no separator, so id "p1" gives a path ending "p1/stream"; any '/' before the
        // id must already end the base URL.
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        sb.append(apiContext.apiParams.getAsString(MediaExtendedApiContract.PARAMETER.PHOTO_ID));
        sb.append(API_SUFFIX);

        // No payload is attached, so the photo is named only by the path.
        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }
}
