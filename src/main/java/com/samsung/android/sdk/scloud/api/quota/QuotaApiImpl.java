package com.samsung.android.sdk.scloud.api.quota;

import com.samsung.android.sdk.scloud.api.AbstractApi;
import com.samsung.android.sdk.scloud.api.quota.job.QuotaUsageJobImpl;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Maps the quota request name to its job.
 */
public class QuotaApiImpl extends AbstractApi {
    /**
     * Ends in "?": the job appends the uid and token pairs directly.
     */
    private static final String API_PATH_USAGE = "/quota/v1/usage?";

    public QuotaApiImpl() {
        addDownload(new QuotaUsageJobImpl(HttpRequest.Method.GET, "GET_USAGE", API_PATH_USAGE));
    }
}
