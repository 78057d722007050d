/*
 * Sends a network-refresh request to the cloud gateway content provider through one process-wide
 * instance. getInstance requires a non-null context and keeps the application context from the
 * first call, so later callers share that context.
 */
package com.samsung.android.sdk.slinkcloud;

import android.content.Context;
import android.util.Log;

public final class CloudGatewayNetworkManager {

    private static final String TAG = "mfl_ApiLib_" + CloudGatewayNetworkManager.class.getSimpleName();

    private static CloudGatewayNetworkManager sInstance;

    private final Context mContext;

    public static synchronized CloudGatewayNetworkManager getInstance(Context context) {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        if (null == sInstance) {
            sInstance = new CloudGatewayNetworkManager(context);
        }
        return sInstance;
    }

    private CloudGatewayNetworkManager(Context appContext) {
        // Keeping the application context instead of the caller's context means the static
        // instance does not hold an Activity after it closes.
        mContext = appContext.getApplicationContext();
    }

    public void requestRefresh() {
        try {
            mContext.getContentResolver().call(CloudGatewayMediaStore.CallMethods.CONTENT_URI, CloudGatewayMediaStore.CallMethods.RequestNetworkRefresh.NAME, null, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "::requestRefresh maybe platform is disabled");
        }
    }

}
