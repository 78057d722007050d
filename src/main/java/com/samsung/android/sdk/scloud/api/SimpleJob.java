/*
 * Runs a job as one network call. createRequest builds the HttpRequest from the context and
 * listeners, and execute sends it through the context's Network using the verb the request
 * reports. A default error listener named after the job is attached.
 */
package com.samsung.android.sdk.scloud.api;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.Network;
import com.samsung.android.sdk.scloud.util.LOG;

/**
 * SimpleJob for simple HTTP request & response.
 */
public abstract class SimpleJob extends AbstractJob {

  protected SimpleJob(HttpRequest.Method method, String name, String apiPath) {
    super(method, name, apiPath);
  }

  @Override
  public final void execute(ApiContext context, Listeners listeners)
      throws SamsungCloudException {
    final Network.ErrorListener errorListener = new Network.DefaultErrorListener(name);
    final HttpRequest req = createRequest(context, listeners);

    // The switch reads the method from the built request, not from the constructor argument; a
    // method not listed here sends nothing and raises nothing.
    switch (req.getMethod()) {
      case GET:
        context.scontext.getNetwork().get(req, errorListener, null, null);
        break;
      case POST:
        context.scontext.getNetwork().post(req, errorListener, null, null);
        break;
      case PUT:
        context.scontext.getNetwork().put(req, errorListener, null, null);
        break;
      case PATCH:
        context.scontext.getNetwork().patch(req, errorListener, null, null);
        break;
      case DELETE:
        context.scontext.getNetwork().delete(req, errorListener, null, null);
        break;
      case BATCH:
        context.scontext.getNetwork().batch(req, errorListener, null, null);
        break;
      default:
        break;
    }
  }

  @Override
  public final void stop() {
    // Logs at error level and does nothing else.
    LOG.e(name, "Nothing happened.[stopping this api request is not provided].");
  }
}
