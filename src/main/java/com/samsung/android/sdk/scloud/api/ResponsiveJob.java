/*
 * Runs a job in one pass. execute builds the request through the subclass's createRequest, then
 * hands it to the context's network under the call for the request's method. Errors go to a
 * DefaultErrorListener tagged with the job name, the body goes to handleStream, and progress goes
 * to whatever getTransferListener returns.
 */
package com.samsung.android.sdk.scloud.api;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.Network;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * A job whose response body reaches handleStream. Without an override, the body is bound to the
 * class given at construction (a JsonObject when none is given) and handed to the request's
 * response listener.
 */
public abstract class ResponsiveJob extends AbstractJob {

  /**
   * Raw Class, set once. It is JsonObject.class unless a subclass passes another, as
   * DriveUpdateFileJobImpl does with DriveFile.class.
   */
  private final Class classOfT;

  protected ResponsiveJob(HttpRequest.Method method, String name, String apiPath) {
    this(method, name, apiPath, JsonObject.class);
  }

  protected ResponsiveJob(HttpRequest.Method method, String name, String apiPath, Class classOfT) {
    super(method, name, apiPath);
    this.classOfT = classOfT;
  }

  @Override
  public void execute(ApiContext context, Listeners listeners) throws SamsungCloudException {
    final Network.ErrorListener errorListener = new Network.DefaultErrorListener(name);
    // The request is built before the network is touched, so an exception from createRequest ends
    // execute without any network call.
    final HttpRequest req = createRequest(context, listeners);
    // Only forwards to handleStream, so a subclass changes body handling by overriding that
    // method, not this listener.
    final Network.StreamListener streamListener = new Network.StreamListener() {
      @Override
      public void onStream(HttpRequest request, Map<String, List<String>> headers,
          InputStream inputStream) throws SamsungCloudException {
        handleStream(request, headers, inputStream);
      }
    };
    final Network.TransferListener transferListener = getTransferListener();
    // The network comes from context.scontext, so the context must carry one before execute is
    // called.
    final Network network = context.scontext.getNetwork();

    // The branch follows the built request's method. Each of the six methods has its own network
    // call.
    switch (req.getMethod()) {
      case GET:
        network.get(req, errorListener, streamListener, transferListener);
        break;
      case POST:
        network.post(req, errorListener, streamListener, transferListener);
        break;
      case PUT:
        network.put(req, errorListener, streamListener, transferListener);
        break;
      case PATCH:
        network.patch(req, errorListener, streamListener, transferListener);
        break;
      case DELETE:
        network.delete(req, errorListener, streamListener, transferListener);
        break;
      case BATCH:
        network.batch(req, errorListener, streamListener, transferListener);
        break;
      // A method without a case sends nothing and throws nothing, so execute simply returns.
      default:
        break;
    }
  }

  /**
   * No progress is reported unless a subclass gives a listener.
   */
  Network.TransferListener getTransferListener() {
    return null;
  }

  /**
   * The default binds the body to classOfT and delivers it to the listener stored on the request.
   * Subclasses that shape the answer themselves override this.
   */
  public void handleStream(HttpRequest request, Map<String, List<String>> headers,
      InputStream inputStream) throws SamsungCloudException {
    new SimpleStreamListener(name, request.getResponseListener(), classOfT)
        .onStream(request, headers, inputStream);
  }

  @Override
  public void stop() {
    // Only logs an error; a request already sent is not cancelled.
    LOG.e(name, "Nothing happened.[stopping this api request is not provided].");
  }
}
