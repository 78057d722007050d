package com.samsung.android.sdk.scloud.util;

import android.content.ContentValues;

public class ContentValueUtil {

    /**
     * The value under key as a Long; 0 when there are no values or no such value.
     */
    public static Long getAsLong(String key, ContentValues contentValues) {
        if (contentValues == null) {
            return 0L;
        }
        Long value = contentValues.getAsLong(key);
        return value == null ? 0L : value;
    }
}
