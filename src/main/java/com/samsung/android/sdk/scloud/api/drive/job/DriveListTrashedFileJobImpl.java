/*
 * Lists trashed drive files that can be restored. createRequest starts every query with
 * "restoreAllowedOnly=true&" and adds "offset=<nextOffset>&" when that parameter is given.
 * handleStream parses the reply into a DriveFileList and passes it to the response listener,
 * without recording the next offset on the request.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFileList;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DriveListTrashedFileJobImpl extends ResponsiveJob {

    public DriveListTrashedFileJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        super(method, apiName, endPoint);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        SContext context = apiContext.scontext;
        StringBuilder builder = new StringBuilder(getApiUrl(context));
        // query fields
        builder.append('?')
                .append("restoreAllowedOnly")
                .append('=')
                .append("true")
                .append('&');
        // The '?' is already in place, so the offset pair is appended directly after the filter's
        // '&'.
        if (apiContext.apiParams.containsKey("nextOffset")) {
            builder.append("offset")
                    .append('=')
                    .append(apiContext.apiParams.getAsString("nextOffset"))
                    .append('&');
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
        // Trashed entries are parsed with the same DriveFileList type as live files.
        DriveFileList files = new DriveFileList(responseObject);

        request.getResponseListener().onResponse(files);
    }

}
