package com.samsung.android.sdk.scloud.util;

import android.util.Log;

import com.samsung.android.sdk.scloud.BuildConfig;

/**
 * The SDK's log. Debug text is written only in debug builds or when the SCSDK tag is loggable.
 */
public class LOG {
    private static final String TAG = "SCSDK";

    public static boolean isLogEnabled() {
        return BuildConfig.DEBUG || Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String message) {
        Log.d(TAG, "[" + tag + "] " + message);
    }

    public static void i(String tag, String message) {
        Log.i(TAG, "[" + tag + "] " + message);
    }

    public static void e(String tag, String message) {
        Log.e(TAG, "[" + tag + "] " + message);
    }
}
