/*
 * Requests a page of drive files and delivers it as a DriveFileList. createRequest uses the bare
 * API URL and adds "?offset=<nextOffset>&" only when apiParams holds "nextOffset". handleStream
 * parses the reply into a DriveFileList and passes it to the response listener. Unlike the
 * children listing, this job does not store the next offset on the request.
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

public class DriveListFilesJobImpl extends ResponsiveJob {

    public DriveListFilesJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        super(method, apiName, endPoint);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        SContext context = apiContext.scontext;
        StringBuilder builder = new StringBuilder(getApiUrl(context));

        // pagination
        if (apiContext.apiParams.containsKey("nextOffset")) {
            // The '?' is added only here because offset is the sole query pair. For example,
            // nextOffset "40" gives "<api url>?offset=40&".
            builder.append('?')
                    .append("offset")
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
        // The list goes to the listener unchanged. Its next offset is not copied to the request,
        // so it can only be read from the DriveFileList.
        DriveFileList files = new DriveFileList(responseObject);

        request.getResponseListener().onResponse(files);
    }

}
