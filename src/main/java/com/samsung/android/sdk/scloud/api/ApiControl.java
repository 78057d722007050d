/*
 * Defines create, read, update and delete entry points and an abstract base that maps each one to
 * a Request registered by name. AbstractApiControl keeps one map per operation, and subclasses
 * register requests through the add overloads. Each request forwards to the matching upload,
 * download, update or delete of the Api that getApi returns. Every call stamps the control's
 * service name onto the ApiContext before dispatch, and AbstractJob later uses that name to find
 * the service context.
 */
package com.samsung.android.sdk.scloud.api;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;

import java.util.HashMap;
import java.util.Map;

/**
 * ApiControl for CRUD.
 */
public interface ApiControl {

  abstract class AbstractApiControl implements ApiControl {

    /**
     * Keyed by request name; a later add with the same name replaces the earlier request.
     */
    private final Map<String, Request> CREATE_REQUESTS = new HashMap<String, Request>();
    private final Map<String, Request> READ_REQUESTS = new HashMap<String, Request>();
    private final Map<String, Request> UPDATE_REQUESTS = new HashMap<String, Request>();
    private final Map<String, Request> DELETE_REQUESTS = new HashMap<String, Request>();

    /**
     * Null until setServiceName is called; it is copied into every ApiContext passed through, so
     * set it before the first call so jobs look up the intended service context.
     */
    private String serviceName;

    @Override
    public final void setServiceName(String serviceName) {
      this.serviceName = serviceName;
    }

    private abstract class AbstractRequest implements Request {

      final String name;


      public AbstractRequest(String name) {
        this.name = name;
      }
    }

    protected abstract Api getApi();

    /**
     * Only code inside AbstractApiControl can name this type; the four public request classes
     * reach it through the private AbstractRequest.
     */
    private interface Request {

      void execute(ApiContext context, Listeners listeners) throws SamsungCloudException;
    }

    private void execute(Request request, ApiContext context, Listeners listeners)
        throws SamsungCloudException {

      // Assigned before the null check, so even an unsupported call leaves the context carrying
      // this control's service name.
      context.serviceName = this.serviceName;

      if (request == null) {
        throw new SamsungCloudException("This API is not supported : " + context.name,
            SamsungCloudException.Code.SERVER_API_NOT_SUPPORTED);
      }

      request.execute(context, listeners);
    }

    @Override
    public final void create(ApiContext context, Listeners listeners) throws SamsungCloudException {
      final Request request = CREATE_REQUESTS.get(context.name);
      execute(request, context, listeners);
    }

    @Override
    public final void read(ApiContext context, Listeners listeners) throws SamsungCloudException {
      final Request request = READ_REQUESTS.get(context.name);
      execute(request, context, listeners);
    }

    @Override
    public final void update(ApiContext context, Listeners listeners) throws SamsungCloudException {
      final Request request = UPDATE_REQUESTS.get(context.name);
      execute(request, context, listeners);
    }

    @Override
    public final void delete(ApiContext context, Listeners listeners) throws SamsungCloudException {
      final Request request = DELETE_REQUESTS.get(context.name);
      execute(request, context, listeners);
    }

    /**
     * When getApi returns an AbstractApi, that class looks up its upload job by the same context
     * name, so a name has to be registered in both places.
     */
    public class CreateRequest extends AbstractRequest {

      public CreateRequest(String name) {
        super(name);
      }

      @Override
      public void execute(ApiContext context, Listeners listeners) throws SamsungCloudException {
        getApi().upload(context, listeners);
      }
    }

    /**
     * Read maps onto the Api's download.
     */
    public class ReadRequest extends AbstractRequest {

      public ReadRequest(String name) {
        super(name);
      }

      @Override
      public void execute(ApiContext context, Listeners listeners) throws SamsungCloudException {
        getApi().download(context, listeners);
      }
    }

    public class UpdateRequest extends AbstractRequest {

      public UpdateRequest(String name) {
        super(name);
      }

      @Override
      public void execute(ApiContext context, Listeners listeners) throws SamsungCloudException {
        getApi().update(context, listeners);
      }
    }

    public class DeleteRequest extends AbstractRequest {

      public DeleteRequest(String name) {
        super(name);
      }

      @Override
      public void execute(ApiContext context, Listeners listeners) throws SamsungCloudException {
        getApi().delete(context, listeners);
      }
    }

    /**
     * The overload is chosen by the request's static type, so a ReadRequest always lands in
     * READ_REQUESTS.
     */
    protected void add(CreateRequest request) {
      CREATE_REQUESTS.put(request.name, request);
    }

    protected void add(ReadRequest request) {
      READ_REQUESTS.put(request.name, request);
    }

    protected void add(UpdateRequest request) {
      UPDATE_REQUESTS.put(request.name, request);
    }

    protected void add(DeleteRequest request) {
      DELETE_REQUESTS.put(request.name, request);
    }
  }

  void setServiceName(String serviceName);

  void create(ApiContext context, Listeners listeners) throws SamsungCloudException;

  void read(ApiContext context, Listeners listeners) throws SamsungCloudException;

  void update(ApiContext context, Listeners listeners) throws SamsungCloudException;

  void delete(ApiContext context, Listeners listeners) throws SamsungCloudException;
}
