/*
 * Sends several HTTP sub-requests as one multipart batch and hands the combined response to the
 * shared parser. createRequest builds a multipart request with a fixed boundary and UTF-8 charset,
 * then adds one "application/http" part for each batch entry. handleStream passes the response
 * headers and body straight to ResponseParser, together with the request's response listener.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.HttpRequestMultiPartImpl;
import com.samsung.android.sdk.scloud.util.parser.ResponseParser;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DriveBatchProcessingJobImpl extends ResponsiveJob {

    /**
     * Every batch request uses this same boundary string between its parts.
     */
    private static final String BOUNDARY = "batch" + "_a1B2c3";

    public DriveBatchProcessingJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        HttpRequest request = getHttpRequestMultiPartBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .boundary(BOUNDARY)
                .charset("UTF-8")
                .build();

        // The loop count comes from batchParams, but each body is read from contentParam under the
        // index as a string. With three batch params, parts 0, 1 and 2 take the values stored
        // under "0", "1" and "2". An empty batchParams gives a request with no parts.
        for(int i = 0 ; i < apiContext.batchParams.size() ; i++) {
            ((HttpRequestMultiPartImpl) request).addPart(i, "application/http", apiContext.contentParam.getAsString(Integer.toString(i)));
        }

        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeaders, InputStream inputStream) throws SamsungCloudException {
        ResponseParser.parse(responseHeaders, inputStream, request.getResponseListener());
    }
}
