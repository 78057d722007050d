package com.samsung.android.sdk.scloud.api.media.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.media.extended.MediaExtendedApiContract;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Sets the location of the photo named by apiParams "photoId" from the JSON in contentParam
 * "PAYLOAD". The reply reaches the listener as a JsonObject.
 */
public class MediaUpdateLocationJobImpl extends ResponsiveJob {
    /**
     * The JSON body, sent as it is; its shape is the caller's.
     */
    private static final String PAYLOAD = "PAYLOAD";
    private final String apiSuffix;

    public MediaUpdateLocationJobImpl(HttpRequest.Method method, String name, String apiPath) {
        this(method, name, apiPath, "/location");
    }

    /** The same update of another field of the photo, on its own path suffix. */
    protected MediaUpdateLocationJobImpl(HttpRequest.Method method, String name, String apiPath, String apiSuffix) {
        super(method, name, apiPath);
        this.apiSuffix = apiSuffix;
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        sb.append(apiContext.apiParams.getAsString(MediaExtendedApiContract.PARAMETER.PHOTO_ID));
        sb.append(apiSuffix);

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .payload(MediaExtendedApiContract.PARAMETER.CONTENT_TYPE_JSON,
                        apiContext.contentParam.getAsString(PAYLOAD))
                .build();
        return request;
    }
}
