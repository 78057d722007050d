/*
 * A process-wide singleton that fetches device information from the platform's content provider.
 * getVersatileInformation packs an info type and a device id into a Bundle and sends them through
 * ContentResolver.call to the CallMethods URI. It returns whatever Bundle the provider sends back,
 * or null. The four public string constants are not read inside this class.
 */
package com.samsung.android.sdk.slinkcloud;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class CloudGatewayDeviceInfoUtils {

    private static final String TAG = "mfl_ApiLib_" + CloudGatewayDeviceInfoUtils.class.getSimpleName();

    private static CloudGatewayDeviceInfoUtils sInstance;

    private final Context context;

    public static final String GET_LAST_SYNC_TIME     = "GET_LAST_SYNC_TIME";
    public static final String GET_STORAGE_USED       = "GET_STORAGE_USED";
    public static final String READY_TO_LOGIN         = "READY_TO_LOGIN";
    public static final String UPDATE_QUOTA           = "UPDATE_QUOTA";

    public static synchronized CloudGatewayDeviceInfoUtils getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        // Created once; a context passed on later calls is ignored.
        if (sInstance == null)
            sInstance = new CloudGatewayDeviceInfoUtils(context);

        return sInstance;
    }

    private CloudGatewayDeviceInfoUtils(Context context) {
        // Keeping only the application context stops the singleton from holding on to an Activity
        // for the life of the process.
        this.context = context.getApplicationContext();
    }

    public Bundle getVersatileInformation(String ArgInfoType, int ArgDeviceId){
        Bundle parameters = new Bundle();
        parameters.putString(CloudGatewayMediaStore.CallMethods.GetVersatileInformation.INTENT_ARG_INFO_TYPE, ArgInfoType);
        // The int device id is widened and stored as a long.
        parameters.putLong(CloudGatewayMediaStore.CallMethods.GetVersatileInformation.INTENT_ARG_DEVICEID, ArgDeviceId);
        Bundle bundle = null;
        try {
            // Any exception from the provider call is logged and swallowed, so bundle stays null.
            bundle = context.getContentResolver().call(
                    CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                    CloudGatewayMediaStore.CallMethods.GetVersatileInformation.NAME,
                    null, parameters);
        } catch (Exception e) {
            Log.e(TAG, "Exception ::maybe platform disabled ");
        }

        // Null is returned both when the call threw and when the provider answered with null, so
        // callers must check for null.
        if (bundle == null) {
            Log.e(TAG, "::getDeviceInfo result is null");
        }

        return bundle;
    }
}
