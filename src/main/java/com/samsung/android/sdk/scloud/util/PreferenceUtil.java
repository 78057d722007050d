/*
 * Stores, reads and clears an expiry date, kept as a long in the private shared preferences file
 * named by NAME.
 */
package com.samsung.android.sdk.scloud.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static final String NAME = "samsung_cloud_activator";
    private static final String STG_EXPIRTDATE = "stgExpiryDate";
    private static final String PRD_EXPIRTDATE = "prdExpiryDate";

    public static void saveExpiryDate(Context context, long expiryDate) {
        SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // serverType is fixed to "prd", so the date is stored under PRD_EXPIRTDATE. commit writes
        // synchronously.
        String serverType = "prd".toLowerCase();
        if ("stg".equals(serverType)) {
            editor.putLong(STG_EXPIRTDATE, expiryDate);
        } else {
            editor.putLong(PRD_EXPIRTDATE, expiryDate);
        }
        editor.commit();
    }

    public static long getExpiryDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        long date;
        String serverType = "prd".toLowerCase();

        if ("stg".equals(serverType)) {
            date = pref.getLong(STG_EXPIRTDATE, -1);
        } else {
            // Returns -1 when no date has been saved, or after clearExpiryDate.
            date = pref.getLong(PRD_EXPIRTDATE, -1);
        }
        return date;
    }

    public static void clearExpiryDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Clears every key in this preferences file, not only the expiry keys.
        pref.edit().clear().commit();
    }
}
