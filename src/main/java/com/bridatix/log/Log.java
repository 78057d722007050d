package com.bridatix.log;

/**
 * Logging of the app: writes through {@link android.util.Log}. The tag is a string, or the simple class name of the
 * object that logs.
 */
public final class Log {

    private Log() {
    }

    private static String tag(Object tag) {
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    public static void v(Object tag, String message) {
        android.util.Log.v(tag(tag), message);
    }

    public static void d(Object tag, String message) {
        android.util.Log.d(tag(tag), message);
    }

    public static void i(Object tag, String message) {
        android.util.Log.i(tag(tag), message);
    }

    public static void w(Object tag, String message) {
        android.util.Log.w(tag(tag), message);
    }

    public static void e(Object tag, String message) {
        android.util.Log.e(tag(tag), message);
    }
}
