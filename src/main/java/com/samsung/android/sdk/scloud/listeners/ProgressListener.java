package com.samsung.android.sdk.scloud.listeners;

public interface ProgressListener {

    /**
     * soFar is the running count of bytes moved, out of total.
     */
    void onProgress(long soFar, long total);
}
