/*
 * Builds the request that restores a trashed drive file, with the URL "<api url><fileId>/restore".
 * When apiParams holds "token", the query "?ifMatch=<token>&" is added. Reading the reply is left
 * to ResponsiveJob, which receives DriveFile.class.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class DriveRestoreTrashedFileJobImpl extends ResponsiveJob {
    private static final String API_SUFFIX = "/restore";

    public DriveRestoreTrashedFileJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        super(method, apiName, endPoint, DriveFile.class);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder builder = new StringBuilder(getApiUrl(apiContext.scontext));
        // mandatory fields
        builder.append(apiContext.apiParams.getAsString("fileId"));

        builder.append(API_SUFFIX);
        // The caller's "token" is sent under the query name "ifMatch". For example, fileId "f1"
        // and token "t9" give "<api url>f1/restore?ifMatch=t9&". Without a token, no '?' is added.
        if (apiContext.apiParams.containsKey("token")) {
            builder.append('?');
            builder.append("ifMatch")
                    .append('=')
                    .append(apiContext.apiParams.getAsString("token"))
                    .append('&');
        }

        HttpRequest request = getHttpRequestBuilder(apiContext, builder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }

}
