package com.samsung.android.sdk.scloud.api;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * One server call: builds its request from the context and sends it through the context's
 * network.
 */
public interface Job {

  void execute(ApiContext context, Listeners listeners) throws SamsungCloudException;

  HttpRequest createRequest(ApiContext context, Listeners listeners) throws SamsungCloudException;

  void stop();
}
