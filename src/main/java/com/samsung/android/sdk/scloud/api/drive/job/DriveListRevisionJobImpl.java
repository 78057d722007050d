/*
 * Lists the revisions of one drive file. createRequest builds "<api url><fileId>/revisions?" and
 * appends "offset=<value>" when apiParams has the key "offset"; this job reads "offset", where the
 * other list jobs read "nextOffset". handleStream parses the reply into a DriveFileList and passes
 * it to the response listener.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFileList;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DriveListRevisionJobImpl extends ResponsiveJob {
    private static final String API_SUFFIX = "/revisions";

    public DriveListRevisionJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        super(method, apiName, endPoint);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder builder = new StringBuilder(getApiUrl(apiContext.scontext));
        // mandatory fields
        builder.append(apiContext.apiParams.getAsString("fileId"));

        // The '?' is appended even when no offset follows, so a URL without an offset ends in
        // "revisions?".
        builder.append(API_SUFFIX).append('?');

        // optional fields
        if (apiContext.apiParams.containsKey("offset")) {
            // No '&' follows this pair. For example, fileId "f1" and offset "10" give "<api
            // url>f1/revisions?offset=10".
            builder.append("offset").append('=')
                    .append(apiContext.apiParams.getAsString("offset"));
        }

        HttpRequest request = getHttpRequestBuilder(apiContext, builder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeader, InputStream is)
            throws SamsungCloudException {
        Response response = consume(is);
        JsonObject responseObject = response.toJson();
        // The revision list is parsed with the same DriveFileList type used for file listings.
        DriveFileList files = new DriveFileList(responseObject);

        request.getResponseListener().onResponse(files);
    }
}
