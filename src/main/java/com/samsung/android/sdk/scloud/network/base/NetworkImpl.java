/*
 * Sends HTTP requests one at a time on the calling thread through OkHttp, with every verb routed
 * into execute. execute merges the default and per-request headers, wraps any payload in
 * PayloadBody, and runs the call with the request's timeouts. It then hands the response to the
 * stream listener or the error listener. Running calls sit in a concurrent map keyed by connection
 * id, so close(int) and close() can cancel them from other threads. The volatile closed flag makes
 * new calls fail until open(). Body writing goes through the visitor writers, and their
 * SamsungCloudException crosses OkHttp wrapped as a PayloadException.
 */
package com.samsung.android.sdk.scloud.network.base;

import android.content.Context;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.Network;
import com.samsung.android.sdk.scloud.network.visitor.FilePayloadWriter;
import com.samsung.android.sdk.scloud.network.visitor.PayloadWriterVisitor;
import com.samsung.android.sdk.scloud.network.visitor.StringPayloadWriter;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * The HTTP transport. Every verb runs on the caller's thread and returns once the listeners are
 * done with the response.
 */
public class NetworkImpl implements Network {

    private static final String TAG = NetworkImpl.class.getSimpleName();

    /**
     * Base client; each request gets a copy with its own timeouts.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Added to every request before the request's own headers, which replace them by name.
     */
    private final Map<String, String> defaultHeaders = new HashMap<>();
    /**
     * The calls under way, by the connection id their status listener was given.
     */
    private final Map<Integer, Call> calls = new ConcurrentHashMap<>();
    /**
     * Incremented before use, so the first id this instance hands out is 1.
     */
    private final AtomicInteger lastConnectionId = new AtomicInteger();
    /**
     * Volatile so that a close() on another thread is seen by execute, both at its start and in
     * its IOException handler.
     */
    private volatile boolean closed = false;

    public NetworkImpl(Context context) {
    }

    @Override
    public void initialize(Map<String, String> defaultHeaders) {
        // Cleared first so that headers from an earlier initialize do not linger.
        this.defaultHeaders.clear();
        this.defaultHeaders.putAll(defaultHeaders);
    }

    @Override
    public void open() {
        closed = false;
    }

    /**
     * Ends the connection of that id; its call fails with NETWORK_IO_ERROR.
     */
    @Override
    public void close(int connectionId) {
        // Removing the call first means an id that has already finished, or was never issued, does
        // nothing.
        Call call = calls.remove(connectionId);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Ends every connection under way; later calls fail with NETWORK_IS_CLOSED until open().
     */
    @Override
    public void close() {
        // The flag is set before cancelling, so each cancelled call's IOException is reported as
        // NETWORK_IS_CLOSED rather than NETWORK_IO_ERROR.
        closed = true;
        for (Call call : calls.values()) {
            call.cancel();
        }
        calls.clear();
    }

    @Override
    public void get(HttpRequest request, ErrorListener errorListener, StreamListener streamListener,
            TransferListener transferListener) throws SamsungCloudException {
        execute("GET", request, errorListener, streamListener, transferListener);
    }

    @Override
    public void post(HttpRequest request, ErrorListener errorListener, StreamListener streamListener,
            TransferListener transferListener) throws SamsungCloudException {
        execute("POST", request, errorListener, streamListener, transferListener);
    }

    @Override
    public void put(HttpRequest request, ErrorListener errorListener, StreamListener streamListener,
            TransferListener transferListener) throws SamsungCloudException {
        execute("PUT", request, errorListener, streamListener, transferListener);
    }

    @Override
    public void patch(HttpRequest request, ErrorListener errorListener, StreamListener streamListener,
            TransferListener transferListener) throws SamsungCloudException {
        execute("PATCH", request, errorListener, streamListener, transferListener);
    }

    @Override
    public void delete(HttpRequest request, ErrorListener errorListener, StreamListener streamListener,
            TransferListener transferListener) throws SamsungCloudException {
        execute("DELETE", request, errorListener, streamListener, transferListener);
    }

    /**
     * A POST of the request's multipart body.
     */
    @Override
    public void batch(HttpRequest request, ErrorListener errorListener, StreamListener streamListener,
            TransferListener transferListener) throws SamsungCloudException {
        // Same call as post; the multipart form comes from the request's own content type and
        // payload.
        execute("POST", request, errorListener, streamListener, transferListener);
    }

    private void execute(String method, HttpRequest request, ErrorListener errorListener,
            StreamListener streamListener, TransferListener transferListener) throws SamsungCloudException {
        // Checked before anything is built or registered, so a closed instance starts no call and
        // fires no listener.
        if (closed) {
            throw new SamsungCloudException(SamsungCloudException.Message.NETWORK_IS_CLOSED,
                    SamsungCloudException.Code.NETWORK_IS_CLOSED);
        }

        // OkHttp rejects a URL it cannot parse with an unchecked IllegalArgumentException, which
        // is not caught here.
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // header replaces any earlier value of that name, so a request header overrides a default.
        // A null value is skipped, which leaves the default in place.
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }

        // OkHttp refuses POST, PUT and PATCH without a body, so those get an empty one
        // (Content-Length 0). GET and DELETE without a payload stay bodiless.
        RequestBody body = null;
        if (request.getPayload() != null) {
            body = new PayloadBody(request, transferListener);
        } else if (!"GET".equals(method) && !"DELETE".equals(method)) {
            body = RequestBody.create(new byte[0], null);
        }
        builder.method(method, body);

        // newBuilder shares the base client's connection pool and dispatcher. A timeOut of 15000
        // gives 15 s each for connecting, reading and writing.
        final OkHttpClient timedClient = client.newBuilder()
                .connectTimeout(request.getTimeOut(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getTimeOut(), TimeUnit.MILLISECONDS)
                .writeTimeout(request.getTimeOut(), TimeUnit.MILLISECONDS)
                .build();
        final Call call = timedClient.newCall(builder.build());
        final int connectionId = lastConnectionId.incrementAndGet();
        final NetworkStatusListener statusListener = request.getNetworkStatusListener();
        // The call is registered before onStarted, so the listener can pass the id to close(int)
        // right away.
        calls.put(connectionId, call);
        if (statusListener != null) {
            statusListener.onStarted(connectionId);
        }

        // Try-with-resources closes the response when the listener returns, so a stream listener
        // must finish reading inside onStream.
        try (Response response = call.execute()) {
            final int status = response.code();
            final Map<String, List<String>> headers = toHeaderMap(response.headers(), status);
            final ResponseBody responseBody = response.body();

            if (LOG.isLogEnabled()) {
                LOG.d(TAG, "[" + request.getName() + "] " + method + " " + status);
            }

            // 2xx and the two resumable-upload codes take the success path. A 404, for example,
            // goes to the error listener and raises no exception.
            if ((status >= 200 && status < 300) || status == RESUMABLE_INCOMPLETE_UPLOAD_V1
                    || status == RESUMABLE_INCOMPLETE_UPLOAD_V2) {
                if (streamListener != null) {
                    streamListener.onStream(request, headers, responseBody.byteStream());
                } else {
                    // With no stream listener, the body is read to its end and dropped before the
                    // response is closed.
                    responseBody.bytes();
                }
            } else {
                // The error body is read as UTF-8 text even when there is no error listener.
                String error = new String(responseBody.bytes(), StandardCharsets.UTF_8);
                if (errorListener != null) {
                    errorListener.onError(request, headers, status, error);
                }
            }
        } catch (PayloadException e) {
            // PayloadException is an IOException, so it must be caught before the IOException
            // branch; it rethrows the writer's original exception.
            throw e.exception;
        } catch (SSLException e) {
            // SSLException is also an IOException, so it too must come before that branch to keep
            // its own code.
            throw new SamsungCloudException(e, SamsungCloudException.Code.SSL_EXCEPTION);
        } catch (IOException e) {
            // close() cancels the call, which surfaces here as an IOException. The flag tells that
            // case apart from an ordinary network failure.
            if (closed) {
                throw new SamsungCloudException(SamsungCloudException.Message.NETWORK_IS_CLOSED,
                        SamsungCloudException.Code.NETWORK_IS_CLOSED);
            }
            throw new SamsungCloudException(e, SamsungCloudException.Code.NETWORK_IO_ERROR);
        } finally {
            // Runs on every path, so each onStarted is paired with one onClosed and the map never
            // keeps finished calls.
            calls.remove(connectionId);
            if (statusListener != null) {
                statusListener.onClosed(connectionId);
            }
        }
    }

    /**
     * Header names keep the case they were sent in, and are found in any case. The status is
     * also there, under HTTP_STATUS.
     */
    private static Map<String, List<String>> toHeaderMap(Headers headers, int status) {
        Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            // The first spelling of a name becomes the key. Repeats append in arrival order, so
            // two Set-Cookie lines give one list of two values.
            List<String> values = map.get(headers.name(i));
            if (values == null) {
                values = new ArrayList<>();
                map.put(headers.name(i), values);
            }
            values.add(headers.value(i));
        }
        // Put last, so it replaces any response header of that name in any case. Status 200 is
        // stored as "200".
        map.put(HTTP_STATUS, Collections.singletonList(Integer.toString(status)));
        return map;
    }

    /**
     * Writes the request's String or File body through the payload writers.
     */
    private static class PayloadBody extends RequestBody {
        private final HttpRequest request;
        private final TransferListener transferListener;

        PayloadBody(HttpRequest request, TransferListener transferListener) {
            this.request = request;
            this.transferListener = transferListener;
        }

        @Override
        public MediaType contentType() {
            return request.getContentType() == null ? null : MediaType.parse(request.getContentType());
        }

        @Override
        public long contentLength() {
            Object content = request.getPayload();
            if (content instanceof File) {
                // For a 1000-byte file with offset 400, the length is 600. An offset past the end
                // gives 0, not a negative length.
                return Math.max(0L, ((File) content).length() - request.getPayloadOffset());
            }
            // This counts UTF-8 bytes, not characters: "é" counts as 2.
            return ((String) content).getBytes(StandardCharsets.UTF_8).length;
        }

        /**
         * Sent once: a failed write is not repeated.
         */
        @Override
        public boolean isOneShot() {
            return true;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final PayloadWriterVisitor.Payload<OutputStream> payload = new PayloadWriterVisitor.Payload<>();
            payload.content = request.getPayload();
            // The writers may close what they write to; the sink is OkHttp's to close.
            payload.output = new FilterOutputStream(sink.outputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Passes whole arrays on, because FilterOutputStream's own array write sends
                    // one byte at a time.
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                }
            };
            // Starting at the offset makes progress counts include bytes sent before a resume.
            payload.transferred = request.getPayloadOffset();
            payload.transferListener = transferListener;
            payload.httpRequest = request;

            try {
                // The writer is picked by the payload's runtime type, and each writer calls back
                // into the matching visit method.
                if (payload.content instanceof File) {
                    new FilePayloadWriter().accept(new PayloadWriterVisitorImpl(), payload);
                } else {
                    new StringPayloadWriter().accept(new PayloadWriterVisitorImpl(), payload);
                }
            } catch (SamsungCloudException e) {
                // writeTo may only throw IOException, so the writer's exception is wrapped here
                // and unwrapped in execute.
                throw new PayloadException(e);
            }
        }
    }

    /**
     * Carries a SamsungCloudException raised while writing the body out through OkHttp.
     */
    private static class PayloadException extends IOException {
        /**
         * The original exception, rethrown as is by execute.
         */
        final SamsungCloudException exception;

        PayloadException(SamsungCloudException exception) {
            super(exception);
            this.exception = exception;
        }
    }
}
