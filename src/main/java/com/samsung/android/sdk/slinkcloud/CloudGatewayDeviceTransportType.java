/*
 * Maps a device's transport type to and from the text column "transport_type". Values are stored
 * by constant name, and any stored name that matches no constant reads back as UNKNOWN.
 */
package com.samsung.android.sdk.slinkcloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

public enum CloudGatewayDeviceTransportType {
    LOCAL,
    WEB_STORAGE,
    UNKNOWN;

    private static final String TAG = CloudGatewayDeviceTransportType.class.getSimpleName();
    private static final String COLUMN_NAME = "transport_type";

    public static CloudGatewayDeviceTransportType getDeviceTransportType(Cursor c) {
        // Throws IllegalArgumentException if the cursor has no such column; this is outside the
        // try, so it reaches the caller.
        final int column = c.getColumnIndexOrThrow(COLUMN_NAME);
        final String columnValue = c.getString(column);

        final CloudGatewayDeviceTransportType deviceTransportType;
        try {
            deviceTransportType = valueOf(columnValue);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Unrecognized value for deviceTransportType: " + columnValue, e);
            return UNKNOWN;
        }

        return deviceTransportType;
    }

    public void toContentValues(ContentValues values) {
        // Stores name(), such as "WEB_STORAGE", which valueOf in getDeviceTransportType turns back
        // into the same constant.
        values.put(COLUMN_NAME, name());
    }
}
