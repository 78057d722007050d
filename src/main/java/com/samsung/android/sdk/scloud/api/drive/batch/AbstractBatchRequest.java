/*
 * Collects up to 50 drive operations as packages, sends those still pending through an executor
 * and routes each raw response back to its caller. add wraps a parameter and its response listener
 * into a Package. next first drops packages whose request has finished, then hands the whole batch
 * and this object's apiContext to the executor. handleResponse turns the body string into a
 * stream: a status of 400 or above goes to the request's response listener as an error code, and
 * any other status goes to the job's handleStream with the Content-Type header. Subclasses supply
 * getHttpRequest and build each request through the job given here.
 */
package com.samsung.android.sdk.scloud.api.drive.batch;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;
import com.samsung.android.sdk.scloud.util.parser.visitor.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractBatchRequest implements BatchRequest {
    private static final String CONTENT_TYPE = "Content-Type";
    /**
     * add checks the cap before appending, so with 50 packages held the 51st add throws. Pruning
     * in next frees room again.
     */
    private static final int MAX_BATCH = 50;

    /**
     * Package-private and changed in place by next, so anything holding this list sees the pruned
     * contents.
     */
    List<BatchRequest.Package> packageList = new ArrayList<>();
    private final ApiContext apiContext = new ApiContext();
    /**
     * Public and set once by the constructor. Subclasses call its createRequest, and
     * handleResponse passes successful streams to it.
     */
    public ResponsiveJob job;
    private final String name;

    private final BatchRequest.Executor executor;

    public AbstractBatchRequest(String name, BatchRequest.Executor executor, ResponsiveJob job) {
        this.job = job;
        // Every batch of this type reports the same context name; the name passed by a subclass
        // only tags log lines.
        this.apiContext.name = "BATCH_PROCESSING";
        this.name = name;
        this.executor = executor;
    }

    @Override
    public void add(BatchParam param, ResponseListener listener) throws SamsungCloudException {
        if (packageList.size() >= MAX_BATCH) {
            throw new SamsungCloudException(SamsungCloudException.Message.EXCEEDED_BATCH_REQUEST, SamsungCloudException.Code.EXCEEDED_BATCH_REQUEST);
        }

        Listeners listeners = new Listeners();
        // Only the response listener is filled in. The Package constructor copies the other two
        // listener fields from this Listeners object as they stand.
        listeners.responseListener = listener;

        BatchRequest.Package pack = new BatchRequest.Package(param, listeners);
        packageList.add(pack);
    }

    @Override
    public BatchRequest.Package getPackage(int index) {
        return packageList.get(index);
    }

    @Override
    public int size() {
        return packageList.size();
    }

    @Override
    public boolean hasNext() {
        // A package is pending if it has not been sent yet or its request can continue
        for (BatchRequest.Package pack : packageList) {
            HttpRequest request = pack.getHttpRequest();
            if (request == null || request.hasNext()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void next() throws SamsungCloudException {
        // Keeps a package when its request is null (never built) or still reports hasNext, the
        // same test hasNext uses. Example: A unsent, B finished and C with more to send gives [A,
        // C].
        List<BatchRequest.Package> taskList = new ArrayList<>();
        for (BatchRequest.Package pack : packageList) {
            HttpRequest request = pack.getHttpRequest();
            if (request == null || request.hasNext()) {
                taskList.add(pack);
            }
        }
        packageList.clear();
        packageList.addAll(taskList);

        // Passing null means no network status listener for this round; the overload below passes
        // one through.
        this.executor.execute(apiContext, this, null);
    }

    @Override
    public void next(NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        List<BatchRequest.Package> taskList = new ArrayList<>();
        for (BatchRequest.Package pack : packageList) {
            HttpRequest request = pack.getHttpRequest();
            if (request == null || request.hasNext()) {
                taskList.add(pack);
            }
        }
        packageList.clear();
        packageList.addAll(taskList);

        this.executor.execute(apiContext, this, networkStatusListener);
    }

    @Override
    public void handleResponse(HttpRequest request, Response response) throws SamsungCloudException {
        InputStream is;
        try {
            is = new ByteArrayInputStream(((String) response.body.content.content).getBytes("UTF-8"));
            Map<String, List<String>> headers = new HashMap<>();
            List<String> contentTypeList = new ArrayList<>();
            // The parts are not trimmed, so "application/json; charset=UTF-8" gives
            // "application/json" and " charset=UTF-8".
            String[] split = response.body.header.contentType.split(";");
            for (String contentType : split) {
                contentTypeList.add(contentType);
            }
            headers.put(CONTENT_TYPE, contentTypeList);

            int status = response.body.header.status;
            // At status 400 and above the body is read as JSON. Its "rcode" and the status form
            // the error code; a body that is no JSON object or has no "rcode" gives
            // BAD_JSON_FORMAT. The job never sees the stream.
            if (status >= 400) {
                com.samsung.android.sdk.scloud.api.Response errorResponse = new com.samsung.android.sdk.scloud.api.Response(is);
                long code = SamsungCloudException.Code.BAD_JSON_FORMAT;
                try {
                    JsonObject jsonObject = errorResponse.toJson();
                    if (jsonObject.has("rcode")) {
                        code = SamsungCloudException.Code.getCode(status, jsonObject.get("rcode").getAsInt());
                    }
                } catch (SamsungCloudException e) {
                    // the body is no JSON object, and the code stays BAD_JSON_FORMAT
                }
                LOG.e(name, " [status] :" + status + ", " + errorResponse);
                // The error is reported through the answered request's own listener, with null as
                // the second argument, instead of being thrown.
                request.getResponseListener().onError(code, null);
            } else {
                job.handleStream(request, headers, is);
            }
        } catch (UnsupportedEncodingException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.ENCODING_ERROR);
        }
    }
}
