/*
 * Passes a responsive job's upload progress on to handleProgress. ResponsiveJob.execute gives the
 * network the listener built here, and each report it receives goes straight through with the
 * request, headers and byte counts.
 */
package com.samsung.android.sdk.scloud.api;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.Network;

import java.util.List;
import java.util.Map;

/**
 * A responsive job that also hears the progress of its upload through handleProgress.
 */
public abstract class ProgressiveJob extends ResponsiveJob {

  protected ProgressiveJob(HttpRequest.Method method, String name, String apiPath) {
    super(method, name, apiPath);
  }

  protected ProgressiveJob(HttpRequest.Method method, String name, String apiPath,
      Class classOfT) {
    super(method, name, apiPath, classOfT);
  }

  /**
   * getTransferListener is package-private, so subclasses in other packages cannot replace it;
   * they implement handleProgress instead.
   */
  @Override
  Network.TransferListener getTransferListener() {
    // A new listener is made on each call. It keeps no state and only forwards.
    return new Network.TransferListener() {
      @Override
      public void onTransferred(HttpRequest request, Map<String, List<String>> headers,
          long bytesTransferred, long totalBytes) throws SamsungCloudException {
        handleProgress(request, headers, bytesTransferred, totalBytes);
      }
    };
  }

  protected abstract void handleProgress(HttpRequest request, Map<String, List<String>> headers,
      long transferred, long total) throws SamsungCloudException;
}
