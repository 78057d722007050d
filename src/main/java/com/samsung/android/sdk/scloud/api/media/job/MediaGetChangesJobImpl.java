package com.samsung.android.sdk.scloud.api.media.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.api.media.extended.MediaExtendedApiContract;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.UrlUtil;

/**
 * Reads one page of the photos changed after apiParams "modifiedAfter"; the next page is asked
 * for with the "nextPageToken" of this one as "pageToken". The reply reaches the listener as a
 * JsonObject.
 */
public class MediaGetChangesJobImpl extends ResponsiveJob {
    /**
     * The apiParams sent as query pairs, each only when present.
     */
    private static final String[] QUERY_KEYS = {
            MediaExtendedApiContract.PARAMETER.MODIFIED_AFTER,
            MediaExtendedApiContract.PARAMETER.PAGE_TOKEN,
            MediaExtendedApiContract.PARAMETER.COUNT,
            MediaExtendedApiContract.PARAMETER.INCLUDE_DETAIL
    };

    public MediaGetChangesJobImpl(HttpRequest.Method method, String name, String apiPath) {
        super(method, name, apiPath);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        // The path ends in '?', and each pair ends with '&'.
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        for (String key : QUERY_KEYS) {
            if (apiContext.apiParams.containsKey(key)) {
                UrlUtil.addUrlParameter(sb, key, apiContext.apiParams.getAsString(key), true);
            }
        }

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }
}
