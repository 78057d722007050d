package com.samsung.android.sdk.scloud.api.media.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.media.extended.MediaExtendedApiContract;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Takes the photos listed in contentParam "PAYLOAD" back out of the trash. The reply reaches the listener as a JsonObject.
 */
public class MediaRestorePhotosJobImpl extends ResponsiveJob {
    /**
     * The JSON body, sent as it is; its shape is the caller's.
     */
    private static final String PAYLOAD = "PAYLOAD";

    public MediaRestorePhotosJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        HttpRequest request = getHttpRequestBuilder(apiContext, getApiUrl(apiContext.scontext))
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload(MediaExtendedApiContract.PARAMETER.CONTENT_TYPE_JSON,
                        apiContext.contentParam.getAsString(PAYLOAD))
                .build();
        return request;
    }
}
