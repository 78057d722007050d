package com.samsung.android.sdk.scloud.api;

import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.context.ServiceContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.HttpRequestImpl;
import com.samsung.android.sdk.scloud.network.HttpRequestMultiPartImpl;
import com.samsung.android.sdk.scloud.network.Network;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Base for a single named API call, holding the HTTP method, the job name and a path that is
 * appended to the context's base URL. It builds plain or multipart request builders that carry
 * that method, the name and the service's request timeout. Both builders add the service's client
 * id as the x-sc-cid header only when that id is non-null. SimpleStreamListener wraps a response
 * stream into a Response, logs it when logging is enabled and hands the converted object to a
 * ResponseListener.
 */
public abstract class AbstractJob implements Job {

  private static final String X_SC_CID = "x-sc-cid";

  protected final String name;
  private final String apiPath;
  private final HttpRequest.Method method;

  protected AbstractJob(HttpRequest.Method method, String name, String apiPath) {
    this.name = name;
    this.apiPath = apiPath;
    this.method = method;
  }

  public String getApiUrl(SContext context) {
    return context.getBaseUrl() + apiPath;
  }

  /**
   * Synchronized on this job instance, so streams consumed by listeners of the same job are turned
   * into Responses one at a time.
   */
  protected final synchronized Response consume(InputStream stream)
      throws SamsungCloudException {
    return new Response(stream);
  }

  protected final HttpRequestImpl.HttpRequestBuilder getHttpRequestBuilder(ApiContext context,
      String apiUrl) {
    final SContext scontext = context.scontext;
    // The service context is found by the service name placed in the ApiContext, which ApiControl
    // stamps on before dispatch.
    final ServiceContext serviceContext = scontext.getServiceContext(context.serviceName);
    final String cid = serviceContext.getCid();

    HttpRequestImpl.HttpRequestBuilder builder =
        new HttpRequestImpl.HttpRequestBuilder(
            scontext, method, apiUrl, serviceContext.getRequestTimeOut())
            .name(name);
    if (cid != null) {
      builder.addHeader(X_SC_CID, cid);
    }

    return builder;
  }

  protected final HttpRequestMultiPartImpl.HttpRequestMultiPartBuilder getHttpRequestMultiPartBuilder(
      ApiContext context,
      String apiUrl) {
    final SContext scontext = context.scontext;
    final ServiceContext serviceContext = scontext.getServiceContext(context.serviceName);
    final String cid = serviceContext.getCid();

    HttpRequestMultiPartImpl.HttpRequestMultiPartBuilder builder =
        new HttpRequestMultiPartImpl.HttpRequestMultiPartBuilder(
            scontext, method, apiUrl, serviceContext.getRequestTimeOut())
            .name(name);
    if (cid != null) {
      builder.addHeader(X_SC_CID, cid);
    }

    return builder;
  }

  protected class SimpleStreamListener implements Network.StreamListener {

    final Class classOfT;
    final String tag;
    final ResponseListener listener;

    public SimpleStreamListener(String tag, ResponseListener listener, Class classOfT) {
      this.classOfT = classOfT;
      this.tag = tag;
      this.listener = listener;
    }

    @Override
    public void onStream(HttpRequest request, Map<String, List<String>> headers,
        InputStream inputStream)
        throws SamsungCloudException {
      Response response = consume(inputStream);
      // The log text, which pairs the request's hash code with the response text, is built only
      // when logging is enabled.
      if (LOG.isLogEnabled()) {
        LOG.d(tag, "[onStream] : " + request.hashCode() + ":" + response.toString());
      }
      //noinspection unchecked
      listener.onResponse(response.create(classOfT));
    }
  }
}
