/*
 * Builds the request that fetches one drive file's metadata. createRequest appends the caller's
 * "fileId" parameter and a '?' to the API URL, then attaches the caller's response and
 * network-status listeners. Reading the reply is left to ResponsiveJob, which receives
 * DriveFile.class from the constructor, because this class overrides no stream handler.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class DriveGetFileMetaJobImpl extends ResponsiveJob {

    public DriveGetFileMetaJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        // DriveFile.class goes to ResponsiveJob, since this job has no handleStream of its own.
        super(method, apiName, endPoint, DriveFile.class);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder builder = new StringBuilder(getApiUrl(apiContext.scontext));
        // For fileId "abc" the URL ends in "abc?".
        builder.append(apiContext.apiParams.getAsString("fileId"))
                .append('?');

        HttpRequest request = getHttpRequestBuilder(apiContext, builder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }
}
