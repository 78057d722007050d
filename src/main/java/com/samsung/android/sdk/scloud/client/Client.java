package com.samsung.android.sdk.scloud.client;

/**
 * The app-side client a service is added with; the container hands it to the service's Business
 * through its BusinessContext.
 */
public interface Client {
}
