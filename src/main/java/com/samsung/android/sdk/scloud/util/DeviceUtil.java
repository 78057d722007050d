package com.samsung.android.sdk.scloud.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    /**
     * The SIM's mobile country code (the first 3 digits of its operator), or null without a SIM.
     */
    public static String getMcc(Context context) {
        String operator = getSimOperator(context);
        return operator == null ? null : operator.substring(0, 3);
    }

    /**
     * The SIM's mobile network code (the digits after the country code), or null without a SIM.
     */
    public static String getMnc(Context context) {
        String operator = getSimOperator(context);
        return operator == null ? null : operator.substring(3);
    }

    private static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        String operator = telephonyManager.getSimOperator();
        if (operator == null || operator.length() < 4) {
            return null;
        }
        return operator;
    }
}
