/*
 * Holds one request as its builder filled it in. HttpRequestBuilder creates the object, writes
 * each field straight into it and returns that same instance from build, so from outside the
 * builder is the way to set most fields. getHeaders adds the account headers from scontext at the
 * time of the call, and toString(SContext) renders the request as a batch part. nextOffset carries
 * the paging state between reads.
 */
package com.samsung.android.sdk.scloud.network;

import android.content.ContentValues;
import android.text.TextUtils;

import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ProgressListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestImpl implements HttpRequest {

    /**
     * The account headers every request carries, taken from the SContext when it is sent.
     */
    private static final String AUTHORIZATION = "Authorization";
    private static final String USER_ID = "x-sc-uid";
    private static final String DEVICE_ID = "x-sc-did";

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String RANGE = "Range";
    /**
     * The HTTP line ending, used after every line of a batch part.
     */
    protected static final String CRLF = "\r\n";

    protected final SContext scontext;
    protected final Method method;
    protected final String url;
    protected final int timeOut;
    protected String name;
    /**
     * Insertion-ordered, so headers come out in the order the builder added them, and a repeated
     * key keeps its first position with the new value.
     */
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected String contentType;
    protected Object payload;
    /**
     * Stays 0 unless the three-argument File payload sets it.
     */
    protected long payloadOffset;
    protected ContentValues apiParams;
    protected ContentValues contentParam;
    protected ResponseListener responseListener;
    protected ProgressListener progressListener;
    protected NetworkStatusListener networkStatusListener;
    /**
     * Has no builder setter, so only setNextOffset changes it.
     */
    private String nextOffset;

    /**
     * Protected, so code outside the package and its subclasses gets an instance through
     * HttpRequestBuilder.
     */
    protected HttpRequestImpl(SContext scontext, Method method, String url, int timeOut) {
        this.scontext = scontext;
        this.method = method;
        this.url = url;
        this.timeOut = timeOut;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on each call, so the account values come from scontext as it is now. Builder
        // headers go in last and replace an account header with the same key.
        Map<String, String> all = new LinkedHashMap<>();
        // A null or empty token sends no Authorization header at all, and a token of abc gives
        // "Bearer abc".
        if (!TextUtils.isEmpty(scontext.getAccountToken())) {
            all.put(AUTHORIZATION, "Bearer " + scontext.getAccountToken());
        }
        if (!TextUtils.isEmpty(scontext.getUserId())) {
            all.put(USER_ID, scontext.getUserId());
        }
        if (!TextUtils.isEmpty(scontext.getDeviceId())) {
            all.put(DEVICE_ID, scontext.getDeviceId());
        }
        all.putAll(headers);
        return all;
    }

    @Override
    public int getTimeOut() {
        return timeOut;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public long getPayloadOffset() {
        return payloadOffset;
    }

    @Override
    public ContentValues getApiParams() {
        return apiParams;
    }

    @Override
    public ContentValues getContentParam() {
        return contentParam;
    }

    @Override
    public ResponseListener getResponseListener() {
        return responseListener;
    }

    @Override
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    public NetworkStatusListener getNetworkStatusListener() {
        return networkStatusListener;
    }

    @Override
    public boolean hasNext() {
        // Null and the empty string both mean there is no further page.
        return !TextUtils.isEmpty(nextOffset);
    }

    @Override
    public String getNextOffset() {
        return nextOffset;
    }

    @Override
    public void setNextOffset(String nextOffset) {
        this.nextOffset = nextOffset;
    }

    @Override
    public String toString(SContext scontext) {
        // Uses the scontext argument, not the field. With base B and a url of B followed by
        // /quota/v1/usage?, the target becomes /quota/v1/usage?, and a url that does not start
        // with B is written whole.
        String target = url;
        String baseUrl = scontext.getBaseUrl();
        if (baseUrl != null && target.startsWith(baseUrl)) {
            target = target.substring(baseUrl.length());
        }

        StringBuilder builder = new StringBuilder();
        // BATCH is not an HTTP verb, so its part line says POST.
        builder.append(method == Method.BATCH ? "POST" : method.name()).append(' ').append(target)
                .append(" HTTP/1.1").append(CRLF);
        // Only the builder headers go into the part, and the account headers that getHeaders adds
        // are not written here.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.append(header.getKey()).append(": ").append(header.getValue()).append(CRLF);
        }
        if (getContentType() != null) {
            builder.append(CONTENT_TYPE).append(": ").append(getContentType()).append(CRLF);
        }
        // The blank line ends the headers even when there is no body.
        builder.append(CRLF);
        // A File payload is left out, and only a String body is inlined.
        if (getPayload() instanceof String) {
            builder.append((String) getPayload());
        }
        return builder.toString();
    }

    public static class HttpRequestBuilder {
        private final HttpRequestImpl request;

        public HttpRequestBuilder(SContext scontext, Method method, String url, int timeOut) {
            this.request = new HttpRequestImpl(scontext, method, url, timeOut);
        }

        public HttpRequestBuilder name(String name) {
            request.name = name;
            return this;
        }

        public HttpRequestBuilder addHeader(String key, String value) {
            // A second call with the same key replaces the value.
            request.headers.put(key, value);
            return this;
        }

        /**
         * Asks for the body from byte start to its end.
         */
        public HttpRequestBuilder addRange(long start) {
            // For start 1024 the header reads bytes=1024-, and since it goes into headers it
            // replaces any earlier Range.
            request.headers.put(RANGE, "bytes=" + start + "-");
            return this;
        }

        public HttpRequestBuilder responseListener(ResponseListener responseListener) {
            request.responseListener = responseListener;
            return this;
        }

        public HttpRequestBuilder progressListener(ProgressListener progressListener) {
            request.progressListener = progressListener;
            return this;
        }

        public HttpRequestBuilder networkStatusListener(NetworkStatusListener networkStatusListener) {
            request.networkStatusListener = networkStatusListener;
            return this;
        }

        public HttpRequestBuilder apiParams(ContentValues apiParams) {
            request.apiParams = apiParams;
            return this;
        }

        public HttpRequestBuilder contentParam(ContentValues contentParam) {
            request.contentParam = contentParam;
            return this;
        }

        public HttpRequestBuilder payload(String contentType, String body) {
            request.contentType = contentType;
            request.payload = body;
            return this;
        }

        public HttpRequestBuilder payload(String contentType, File body) {
            // An offset of 0 sends the whole file.
            return payload(contentType, body, 0L);
        }

        /**
         * A File body sent from byte offset on, for an upload that resumes.
         */
        public HttpRequestBuilder payload(String contentType, File body, long offset) {
            request.contentType = contentType;
            request.payload = body;
            request.payloadOffset = offset;
            return this;
        }

        public HttpRequest build() {
            // Returns the same object each time, not a copy, so builder calls after build still
            // change it.
            return request;
        }
    }
}
