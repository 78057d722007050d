package com.samsung.android.sdk.scloud.api;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;

/**
 * Runs the job named by context.name from the table of one transfer direction.
 */
public interface Api {

  void upload(ApiContext context, Listeners listeners) throws SamsungCloudException;

  void download(ApiContext context, Listeners listeners) throws SamsungCloudException;

  void update(ApiContext context, Listeners listeners) throws SamsungCloudException;

  void delete(ApiContext context, Listeners listeners) throws SamsungCloudException;

  void stop() throws SamsungCloudException;
}
