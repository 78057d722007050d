package com.samsung.android.sdk.scloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.samsung.android.sdk.scloud.BuildConfig;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.util.UUID;

public class SamsungCloudDevice {
    private static final String NAME = "samsung_cloud_device";
    private static final String DEVICE_ID = "deviceId";
    private static final String MANUFACTURER = "samsung";

    /**
     * The id this device is known by to the cloud: made once and kept in the SDK's preferences,
     * so it stays the same for as long as the app's data does.
     */
    public static synchronized String getId(Context context) throws SamsungCloudException {
        if (BuildConfig.SAMSUNG_DEVICE_ONLY && !MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SamsungCloudException("This device is not supported : " + Build.MANUFACTURER,
                    SamsungCloudException.Code.NOT_SUPPORT_DEVICE);
        }
        SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String deviceId = pref.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            if (!pref.edit().putString(DEVICE_ID, deviceId).commit()) {
                throw new SamsungCloudException("The device id could not be kept.",
                        SamsungCloudException.Code.NO_DEVICE_ID);
            }
        }
        return deviceId;
    }
}
