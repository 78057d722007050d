/*
 * Wraps the cloud gateway platform's content-provider calls and its settings screens for a client
 * app, through one shared instance. getInstance stores the application context once, and every
 * later method uses that context either to make ContentResolver.call requests against
 * CallMethods.CONTENT_URI or to look up the platform package. Status queries read their answer
 * from the returned Bundle, mostly under KEY_RESULT. Most failures are logged and turned into a
 * default return value instead of being thrown. The intent builders only target activities in the
 * platform package; starting them is left to the caller.
 */
package com.samsung.android.sdk.slinkcloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class CloudGatewaySignInUtils {

    public static final String ACTIVITY_CLOUD_ACCESS_SETTING = "com.samsung.android.sdk.slinkcloud.CloudGatewaySignInUtils.CLOUDSETTING";
    private static final String TAG = "mfl_ApiLib_"
            + CloudGatewaySignInUtils.class.getSimpleName();
    public static final String ACTION_SAMSUNG_LINK_PLATFORM_UPGARDE = "com.samsung.android.sdk.slinkcloud.CloudGatewaySignInUtils.ACTION_SAMSUNG_LINK_PLATFORM_UPGARDE";
    private static CloudGatewaySignInUtils sInstance;

    private final Context context;

    /**
     * A null context throws NullPointerException even when the instance already exists. Only the
     * first non-null context is used, and later arguments are ignored.
     */
    public static synchronized CloudGatewaySignInUtils getInstance(
            Context context) {
        if (null == context) {
            throw new NullPointerException("context is null");
        }
        if (null == sInstance) {
            sInstance = new CloudGatewaySignInUtils(
                    context);
        }
        return sInstance;
    }

    private CloudGatewaySignInUtils(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * Returns false when there is no resolver, when the provider rejects the URI, or when it
     * returns no Bundle. A missing KEY_RESULT also reads as false, which is Bundle's default for
     * getBoolean.
     */
    public boolean isSignedIn() {
        Log.v(TAG, "::isSignedIn()");
        boolean result = false;

        if (null == context || null == context.getContentResolver()) {
            Log.e(TAG, "::isSignedIn context is null");
            return result;
        }
        Bundle responds = null;
        try {
            responds = context.getContentResolver().call(
                    CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                    CloudGatewayMediaStore.CallMethods.GetSignInStatus.NAME, null,
                    null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "::isSignedIn IllegalArgumentException", e);
            return result;
        }

        if (null == responds) {
            Log.e(TAG, "::isSignedIn result is null");
        } else {
            result = responds.getBoolean(CloudGatewayMediaStore.CallMethods.KEY_RESULT);
        }

        return result;

    }

    /**
     * Returns true only when the reservation call for this package returns without throwing; the
     * Bundle it returns is not read. Any exception gives false, so this can serve as a probe for
     * whether the provider is reachable.
     */
    public boolean checkProviderInit() {
        Log.v(TAG, "::checkProviderInit()");
        boolean result = false;

        if (null == context || null == context.getContentResolver()) {
            Log.e(TAG, "::isSignedIn context is null");
            return result;
        }
        try {
            context.getContentResolver().call(
                    CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                    CloudGatewayMediaStore.CallMethods.ProviderReservation.NAME,
                    context.getPackageName(), null);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "::checkProviderInit Exception=", e);
            return result;
        }

        return result;

    }

    /**
     * Uses the explicit component in the platform package, so only that activity can receive the
     * intent. Starting an intent whose component is not installed fails when the caller starts it.
     */
    public Intent getPlatformUpgradeIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION_SAMSUNG_LINK_PLATFORM_UPGARDE);
        ComponentName comp = new ComponentName(
                CloudGatewayConstants.TARGET_APK_PACKAGE,
                "platform.com.bridatix.asp.ui.UpgradeActivity");
        intent.setComponent(comp);
        return intent;
    }

    public Intent getCloudSettingIntent(String storage_type) {
        Intent intent = new Intent();
        intent.setAction(ACTIVITY_CLOUD_ACCESS_SETTING);
        ComponentName comp = new ComponentName(
                CloudGatewayConstants.TARGET_APK_PACKAGE,
                "platform.com.bridatix.asp.ui.CloudAccessSettingActivity");
        intent.setComponent(comp);
        // The storage type is added as a single string under this key and is put in even when it
        // is null.
        intent.putExtra("STORAGE_TYPE_LIST",
                storage_type);

        return intent;
    }

    /**
     * getApplicationInfo throws when the platform package is not installed, and that case lands in
     * the catch and gives false. An installed but disabled package also gives false.
     */
    public boolean isPlatformEnabled() {
        boolean bRet = false;
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(
                            CloudGatewayConstants.SLINKCLOUD_PLATFORM_PACKAGE_NAME,
                            0);
            if (appInfo != null && appInfo.enabled == true) {
                bRet = true;
            }
        } catch (Exception e) {
            Log.d(TAG,
                    "CloudGateway Not Support Model : " + e.getMessage());
        }

        return bRet;
    }

    /**
     * Can return null in four cases: there is no context, the call throws, the provider returns no
     * Bundle, or KEY_RESULT holds no integer list. Callers must check for null before iterating.
     */
    public ArrayList<Integer> getInitialSyncDoneDevices() {
        Log.v(TAG, "::Enter getInitialSyncDoneDevices()");

        ArrayList<Integer> arrDevice = null;

        if (null == context) {
            Log.e(TAG, "::getInitialSyncDoneDevices context is null");
        } else {
            Bundle responds = null;
            try {
                responds = context.getContentResolver()
                        .call(CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                                CloudGatewayMediaStore.CallMethods.GetInitialSyncDoneDevices.NAME,
                                null, null);
            } catch (Exception e) {
                Log.e(TAG, "::getInitialSyncDoneDevices failed with exception.", e);
            }

            if (null == responds) {
                Log.e(TAG, "::getInitialSyncDoneDevices result is null");
            } else {
                arrDevice = responds.getIntegerArrayList(
                                CloudGatewayMediaStore.CallMethods.KEY_RESULT);
            }
        }
        return arrDevice;
    }

    /**
     * The enable flag is sent as call extras under SetWifiOnly's argument key. Every failure is
     * logged only, so the caller gets no sign that the setting was not applied.
     */
    public void setWifiOnlyMode(boolean bEnable) {
        Bundle args = new Bundle(1);
        args.putBoolean(CloudGatewayMediaStore.CallMethods.SetWifiOnly.INTENT_ARG_ENABLE_BOOLEAN, bEnable);
        try {
            context.getContentResolver().call(
                    CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                    CloudGatewayMediaStore.CallMethods.SetWifiOnly.NAME, null,
                    args);
        } catch (Exception e) {
            Log.e(TAG, "::setWifiOnlyMode error=" + e);
        }

    }

    /**
     * Reads the mode with the same SetWifiOnly method name but without extras. Wi-Fi-only is
     * assumed (true) when the call throws, returns no Bundle, or the key is absent.
     */
    public boolean getWifiOnlyMode() {
        boolean bRet = true;
        try {
            Bundle ret = context.getContentResolver()
                .call(CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                      CloudGatewayMediaStore.CallMethods.SetWifiOnly.NAME, null, null);
            if (ret != null) {
                bRet = ret.getBoolean(CloudGatewayMediaStore.CallMethods.SetWifiOnly.RET_ENABLE_BOOLEAN, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "::getWifiOnlyMode error=" + e);
        }
        return bRet;
    }

    /**
     * Sends the enable flag together with this app's package name, so the provider can tell which
     * client wants the service kept alive or released.
     */
    public void keepServiceAlive(boolean bEnable) {
        Bundle args = new Bundle(1);
        args.putBoolean(CloudGatewayMediaStore.CallMethods.KeepServiceAlive.INTENT_ARG_ENABLE_BOOLEAN, bEnable);
        args.putString(CloudGatewayMediaStore.CallMethods.KeepServiceAlive.INTENT_ARG_PKGNAME, context.getPackageName());
        try {
            context.getContentResolver().call(
                    CloudGatewayMediaStore.CallMethods.CONTENT_URI,
                    CloudGatewayMediaStore.CallMethods.KeepServiceAlive.NAME, null,
                    args);
        } catch (Exception e) {
            Log.e(TAG, "::keepServiceAlive error=" + e);
        }
    }
}
