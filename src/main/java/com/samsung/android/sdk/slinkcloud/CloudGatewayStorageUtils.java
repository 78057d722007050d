/*
 * Starts and ends the app's sessions with cloud storage services, using one shared instance
 * holding the application context. Signing out goes through a content-provider call keyed by
 * device id. Signing in is left to a platform activity that this class only builds an intent for.
 * finalize unregisters a content observer if one has been stored in the field.
 */
package com.samsung.android.sdk.slinkcloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.util.Log;

public class CloudGatewayStorageUtils {

    public static final String WELLKNOWN_STORAGE_TYPE_GOOGLEDRIVE = "google";
    public static final String WELLKNOWN_STORAGE_TYPE_ALIBABA = "alibaba";

    private static final String TAG = "mfl_ApiLib_" + CloudGatewayStorageUtils.class.getSimpleName();

    public static final String ACTION_ADD_WEB_STORAGE = "com.samsung.android.sdk.slinkcloud.CloudGatewayStorageUtils.ACTION_ADD_WEB_STORAGE";

    public static final String EXTRA_STORAGE_TYPE = "com.samsung.android.sdk.slinkcloud.CloudGatewayStorageUtils.EXTRA_STORAGE_TYPE";

    private static CloudGatewayStorageUtils sInstance;

    private ContentObserver contentObserver = null;
    private final Context context;

    /**
     * A null context always throws, and only the first caller's application context is kept.
     */
    public static synchronized CloudGatewayStorageUtils getInstance(Context context) {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        if (null == sInstance) {
            sInstance = new CloudGatewayStorageUtils(context);
        }
        return sInstance;
    }

    private CloudGatewayStorageUtils(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public void signOutOfStorageService(int deviceId) {
        try {
            // The device id travels as its decimal string, so device 7 is sent as "7". Only
            // IllegalArgumentException is caught; other exceptions reach the caller.
            context.getContentResolver().call(CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                    CloudGatewayMediaStore.CallMethods.SignOutOfStorageService.NAME,
                    String.valueOf(deviceId), null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "::signOutOfStorageService maybe platform is disabled");
        }
    }

    public Intent createStorageSignInIntent(String type) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ADD_WEB_STORAGE);
        ComponentName comp = new ComponentName(
                CloudGatewayConstants.TARGET_APK_PACKAGE,
                "platform.com.bridatix.asp.ui.AddWebStorageActivity");
        intent.setComponent(comp);
        // With a null type no extra is added, so the activity receives no preselected storage
        // type; a non-null value such as WELLKNOWN_STORAGE_TYPE_GOOGLEDRIVE is passed under
        // EXTRA_STORAGE_TYPE.
        if (type != null) {
            intent.putExtra(EXTRA_STORAGE_TYPE, type);
        }
        return intent;
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregistering is skipped when the field is null, which avoids passing null to the
        // resolver.
        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

}
