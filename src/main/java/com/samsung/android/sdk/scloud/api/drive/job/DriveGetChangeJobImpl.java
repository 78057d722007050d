/*
 * Fetches the list of changes, optionally after a given change point and from a paging offset, and
 * delivers them as a DriveFileList. createRequest adds up to three query pairs to the API URL.
 * handleStream reads the whole body, turns it into JSON, wraps it in DriveFileList and passes it
 * to the response listener.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import android.content.ContentValues;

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

public class DriveGetChangeJobImpl extends ResponsiveJob {

    public DriveGetChangeJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        SContext sContext = apiContext.scontext;
        ContentValues values = apiContext.apiParams;
        // No '?' is appended in this method, so the query pairs follow straight after whatever
        // getApiUrl returns.
        StringBuilder sb = new StringBuilder(getApiUrl(sContext));

        // Pairs are always appended in the same order: excludeOwnChanges, offset,
        // startChangePoint. Each one ends in '&'. With nextOffset "50" and startChangePoint "cp1",
        // the URL gains "offset=50&startChangePoint=cp1&".
        if (values.containsKey("excludeOwnChanges")) {
            sb.append("excludeOwnChanges").append('=').append(values.getAsBoolean("excludeOwnChanges")).append('&');
        }

        if (values.containsKey("nextOffset")) {
            // The stored key is "nextOffset", but the query name is "offset".
            sb.append("offset").append('=').append(values.getAsString("nextOffset")).append('&');
        }
        if (values.containsKey("startChangePoint")) {
            sb.append("startChangePoint").append('=').append(values.getAsString("startChangePoint")).append('&');
        }

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> responseHeaders, InputStream inputStream) throws SamsungCloudException {
        // This job parses the body itself instead of handing a result class to the base job. The
        // whole JSON object is passed to DriveFileList.
        Response scloudResponse = consume(inputStream);
        JsonObject object = scloudResponse.toJson();
        DriveFileList fileList = new DriveFileList(object);
        request.getResponseListener().onResponse(fileList);
    }
}
