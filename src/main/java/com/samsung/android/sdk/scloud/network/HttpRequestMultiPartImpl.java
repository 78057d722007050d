/*
 * Builds a multipart/mixed request body out of parts, each with an integer Content-ID, a content
 * type and text. The nested builder sets fields on one instance, including the boundary (default
 * "batch") and an optional charset. build returns that same instance, so addPart calls can come
 * after it. getContentType and getPayload both read the boundary field, so the header and the body
 * always name the same boundary.
 */
package com.samsung.android.sdk.scloud.network;

import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/mixed request: each part added carries its Content-ID and Content-Type.
 */
public class HttpRequestMultiPartImpl extends HttpRequestImpl {

    /**
     * Used both in the Content-Type parameter and in every delimiter line of the payload.
     */
    private String boundary = "batch";
    /**
     * Null leaves the charset parameter out of the Content-Type.
     */
    private String charset;
    private final List<Part> parts = new ArrayList<>();

    protected HttpRequestMultiPartImpl(SContext scontext, Method method, String url, int timeOut) {
        super(scontext, method, url, timeOut);
    }

    /**
     * Parts are written in the order they were added; a repeated contentId is kept as given.
     */
    public void addPart(int contentId, String contentType, String body) {
        parts.add(new Part(contentId, contentType, body));
    }

    @Override
    public String getContentType() {
        // With boundary "batch" and charset "UTF-8" this gives "multipart/mixed; boundary=batch;
        // charset=UTF-8".
        StringBuilder contentType = new StringBuilder("multipart/mixed; boundary=").append(boundary);
        if (charset != null) {
            contentType.append("; charset=").append(charset);
        }
        return contentType.toString();
    }

    /**
     * The parts added so far, each opened by the boundary, and the closing boundary.
     */
    @Override
    public Object getPayload() {
        // One part with id 1, type application/json and body {} gives the lines "--batch",
        // "Content-Type: application/json", "Content-ID: 1", an empty line, "{}" and "--batch--",
        // each ended by CRLF. With no parts, only the closing line is written.
        StringBuilder body = new StringBuilder();
        for (Part part : parts) {
            body.append("--").append(boundary).append(CRLF);
            body.append("Content-Type: ").append(part.contentType).append(CRLF);
            body.append("Content-ID: ").append(part.contentId).append(CRLF);
            // The empty line ends the part's headers, so everything after it up to the next
            // delimiter is the body.
            body.append(CRLF);
            body.append(part.body).append(CRLF);
        }
        // The trailing "--" marks the last delimiter, after which no part follows.
        body.append("--").append(boundary).append("--").append(CRLF);
        return body.toString();
    }

    private static class Part {
        final int contentId;
        final String contentType;
        final String body;

        Part(int contentId, String contentType, String body) {
            this.contentId = contentId;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static class HttpRequestMultiPartBuilder {
        private final HttpRequestMultiPartImpl request;

        public HttpRequestMultiPartBuilder(SContext scontext, Method method, String url, int timeOut) {
            this.request = new HttpRequestMultiPartImpl(scontext, method, url, timeOut);
        }

        public HttpRequestMultiPartBuilder name(String name) {
            request.name = name;
            return this;
        }

        public HttpRequestMultiPartBuilder addHeader(String key, String value) {
            // A later call with the same key replaces the earlier value.
            request.headers.put(key, value);
            return this;
        }

        public HttpRequestMultiPartBuilder responseListener(ResponseListener responseListener) {
            request.responseListener = responseListener;
            return this;
        }

        public HttpRequestMultiPartBuilder networkStatusListener(NetworkStatusListener networkStatusListener) {
            request.networkStatusListener = networkStatusListener;
            return this;
        }

        public HttpRequestMultiPartBuilder boundary(String boundary) {
            request.boundary = boundary;
            return this;
        }

        public HttpRequestMultiPartBuilder charset(String charset) {
            request.charset = charset;
            return this;
        }

        /**
         * Returns the HttpRequestMultiPartImpl itself, so parts can be added after the build.
         */
        public HttpRequest build() {
            return request;
        }
    }
}
