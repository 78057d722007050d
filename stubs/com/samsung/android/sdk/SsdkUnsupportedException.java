// Stand-in for the SDK base exception of the device maker's SDK, which no package registry serves.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message, int type) {
        super(message);
    }
}
