package com.samsung.android.sdk.scloud.listeners;

/**
 * Hears when a request's connection opens and closes. The id is the one that close(int) on the
 * network (or the decorator) takes to end that connection.
 */
public interface NetworkStatusListener {

    void onStarted(int connectionId);

    void onClosed(int connectionId);
}
