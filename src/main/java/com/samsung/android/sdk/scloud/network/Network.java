/*
 * Defines the HTTP layer the SDK talks through. An implementation is first given default headers
 * through initialize. Each request method takes a request plus three callbacks: one for error
 * responses, one for the response body stream, and one for transfer progress. DefaultErrorListener
 * forwards errors to ErrorUtil.handle under a fixed tag.
 */
package com.samsung.android.sdk.scloud.network;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.util.ErrorUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface Network {

    /**
     * Receives the response headers, status code and error text. It may throw to abort the
     * request.
     */
    interface ErrorListener {
        void onError(HttpRequest request, Map<String, List<String>> headers, int statusCode, String errorString) throws SamsungCloudException;
    }

    /**
     * The tag given at construction is passed to ErrorUtil.handle on every error.
     */
    class DefaultErrorListener implements ErrorListener {
        private String tag;

        public DefaultErrorListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onError(HttpRequest request, Map<String, List<String>> headers, int statusCode, String errorString) throws SamsungCloudException {
            ErrorUtil.handle(tag, request, headers, statusCode, errorString);
        }
    }

    /**
     * Receives the response body as an InputStream along with the response headers.
     */
    interface StreamListener {
        void onStream(HttpRequest request, Map<String, List<String>> headers, InputStream is) throws SamsungCloudException;
    }

    /**
     * Reports bytesTransferred against totalBytes for the given request.
     */
    interface TransferListener {
        void onTransferred(HttpRequest request, Map<String, List<String>> headers, long bytesTransferred, long totalBytes) throws SamsungCloudException;
    }

    String HTTP_STATUS = "HTTP_STATUS";
    /**
     * Two distinct status codes, 308 and 251, which the names tie to incomplete resumable uploads
     * in the V1 and V2 flows.
     */
    int RESUMABLE_INCOMPLETE_UPLOAD_V1 = 308;
    int RESUMABLE_INCOMPLETE_UPLOAD_V2 = 251;

    /**
     * SamsungCloudActivator calls this once, right after construction and before the network is
     * attached to the context.
     */
    void initialize(Map<String, String> defaultHeaders);

    void open();

    /**
     * Takes a connection id, unlike the no-argument close below.
     */
    void close(int connectionId);

    void close();

    void get(HttpRequest request, ErrorListener errorListener, StreamListener streamListener, TransferListener transferListener) throws SamsungCloudException;

    void post(HttpRequest request, ErrorListener errorListener, StreamListener streamListener, TransferListener transferListener) throws SamsungCloudException;

    void put(HttpRequest request, ErrorListener errorListener, StreamListener streamListener, TransferListener transferListener) throws SamsungCloudException;

    void patch(HttpRequest request, ErrorListener errorListener, StreamListener streamListener, TransferListener transferListener) throws SamsungCloudException;

    void delete(HttpRequest request, ErrorListener errorListener, StreamListener streamListener, TransferListener transferListener) throws SamsungCloudException;

    void batch(HttpRequest request, ErrorListener errorListener, StreamListener streamListener, TransferListener transferListener) throws SamsungCloudException;
}
