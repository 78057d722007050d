package com.samsung.android.sdk.scloud.listeners;

/**
 * The callbacks of one call. Any of them may be left null.
 */
public class Listeners {

    public ResponseListener responseListener;
    public ProgressListener progressListener;
    public NetworkStatusListener networkStatusListener;
    public ResumableTicketListener resumableTicketListener;
}
