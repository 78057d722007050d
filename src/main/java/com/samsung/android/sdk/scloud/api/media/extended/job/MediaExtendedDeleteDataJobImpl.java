/*
 * Builds the HTTP request for deleting one extended media item. The extId is appended to the API
 * URL, then photoId and clientTimestamp are added as query parameters. Finally the caller's
 * response and network status listeners are attached before the request is built.
 */
package com.samsung.android.sdk.scloud.api.media.extended.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.media.extended.MediaExtendedApiContract;
import com.samsung.android.sdk.scloud.decorator.media.MediaExtended;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.UrlUtil;

public class MediaExtendedDeleteDataJobImpl extends ResponsiveJob {
    public MediaExtendedDeleteDataJobImpl(HttpRequest.Method method, String apiId, String path) {
        super(method, apiId, path, MediaExtended.class);
    }

    @Override
    public HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException {
        // Nothing is inserted between the API URL and extId, so any separator must already end
        // that URL; for a URL ending in "/items/" and extId "a1" the builder now ends with
        // "/items/a1?". If the extId lookup returns null, StringBuilder appends the text null
        // instead.
        StringBuilder apiUrl = new StringBuilder(getApiUrl(context.scontext));
        apiUrl.append(context.apiParams.getAsString(MediaExtendedApiContract.PARAMETER.EXT_ID)).append("?");
        UrlUtil.addUrlParameter(apiUrl, MediaExtendedApiContract.PARAMETER.PHOTO_ID,
                context.apiParams.getAsString(MediaExtendedApiContract.PARAMETER.PHOTO_ID), true);
        UrlUtil.addUrlParameter(apiUrl, MediaExtendedApiContract.PARAMETER.CLIENT_TIME_STAMP,
                context.apiParams.getAsString(MediaExtendedApiContract.PARAMETER.CLIENT_TIME_STAMP), false);
        final String requestUrl = apiUrl.toString();

        // The request is built from the context and the finished URL, with both listeners taken
        // from the caller's Listeners object.
        return getHttpRequestBuilder(context, requestUrl)
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
    }
}
