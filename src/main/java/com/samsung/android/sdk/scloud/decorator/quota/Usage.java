/*
 * Reads the quota through a synchronous call. getQuotaInfo names the request GET_USAGE, passes a
 * listener that stores the response, calls apiControl.read and returns what was stored.
 */
package com.samsung.android.sdk.scloud.decorator.quota;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.LOG;

/**
 * Reads the user's quota and usage through the scontext and apiControl given to the constructor.
 */
public final class Usage {

    private static final String TAG = Usage.class.getSimpleName();

    private ApiControl apiControl = null;
    private SContext scontext = null;

    public Usage(SContext scontext, ApiControl apiControl) {
        this.scontext = scontext;
        this.apiControl = apiControl;
    }

    /**
     * The quota, the total and the usage of each container. Null if onResponse never ran.
     */
    public QuotaInfo getQuotaInfo() throws SamsungCloudException {
        LOG.i(TAG, "getQuotaInfo()");
        ApiContext apiContext = new ApiContext();
        // A one-element array, because the anonymous listener may only capture an effectively
        // final local but must still write the result.
        final QuotaInfo[] quotaInfo = new QuotaInfo[1];

        apiContext.scontext = scontext;
        // Must match the GET_USAGE name that the quota control and API register.
        apiContext.name = "GET_USAGE";

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<QuotaInfo>() {
            @Override
            public void onResponse(QuotaInfo response) throws SamsungCloudException {
                quotaInfo[0] = response;
            }

            // Errors are dropped here, so an error reply leaves the slot null.
            @Override
            public void onError(long error, ContentValues errorItem) throws SamsungCloudException {
            }
        };

        apiControl.read(apiContext, listeners);
        // Holds a value only if read ran onResponse before it returned.
        return quotaInfo[0];
    }
}
