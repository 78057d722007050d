/*
 * Builds a delete request for a single file, addressed by the file id in the URL path. Optional
 * query parameters control the request: token is sent under the name ifMatch, and permanently is
 * passed through as it was given. The base job receives DriveFile.class.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class DriveDeleteFileJobImpl extends ResponsiveJob {
    public DriveDeleteFileJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl, DriveFile.class);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        ContentValues values = apiContext.apiParams;
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        // A '?' is always appended, and each parameter ends in '&'. With fileId "abc" and token
        // "t1", the URL ends "abc?ifMatch=t1&". With no options it ends "abc?".
        sb.append(values.getAsString("fileId")).append('?');
        if (values.containsKey("token")) {
            // The stored key is "token", but the query name is "ifMatch".
            sb.append("ifMatch").append('=').append(values.getAsString("token")).append('&');
        }

        if (values.containsKey("permanently")) {
            sb.append("permanently").append('=').append(values.getAsString("permanently")).append('&');
        }

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }
}
