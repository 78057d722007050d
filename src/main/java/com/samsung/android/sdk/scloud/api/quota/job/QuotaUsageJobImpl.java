/*
 * Requests quota usage for the signed-in account. The query is built from the uid and the access
 * token taken from the SContext. Only a response listener is attached. QuotaInfo.class is passed
 * to the ResponsiveJob constructor.
 */
package com.samsung.android.sdk.scloud.api.quota.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.decorator.quota.QuotaInfo;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class QuotaUsageJobImpl extends ResponsiveJob {

    private static final String USER_ID = "uid";
    private static final String ACCESS_TOKEN = "access_token";

    public QuotaUsageJobImpl(final HttpRequest.Method method, final String name, final String path) {
        super(method, name, path, QuotaInfo.class);
    }

    @Override
    public HttpRequest createRequest(final ApiContext apiContext, final Listeners listeners)
            throws SamsungCloudException {
        StringBuilder urlBuilder = new StringBuilder(getApiUrl(apiContext.scontext));

        // The parameters are appended directly to getApiUrl's result without a '?' and without URL
        // encoding, giving uid=<id>&access_token=<token>.
        urlBuilder.append(USER_ID).append('=').append(apiContext.scontext.getUserId()).append('&');

        urlBuilder.append(ACCESS_TOKEN).append('=').append(apiContext.scontext.getAccountToken());

        // No network-status listener is set, unlike the other jobs.
        return getHttpRequestBuilder(apiContext, urlBuilder.toString())
                .responseListener(listeners.responseListener)
                .build();
    }
}
