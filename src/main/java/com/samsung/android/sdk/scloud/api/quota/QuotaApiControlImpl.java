package com.samsung.android.sdk.scloud.api.quota;

import com.samsung.android.sdk.scloud.api.Api;
import com.samsung.android.sdk.scloud.api.ApiControl;

/**
 * Registers the one quota request, a read of the user's usage.
 */
public class QuotaApiControlImpl extends ApiControl.AbstractApiControl {
    private final Api api = new QuotaApiImpl();

    @Override
    protected Api getApi() {
        return api;
    }

    public QuotaApiControlImpl() {
        add(new ReadRequest("GET_USAGE"));
    }
}
