/*
 * Builds a request whose URL is the API URL followed by the "upload_token" content parameter. It
 * reuses FileUploadBinaryUsingTokenJobImpl as its base and overrides only how the URL is built.
 * The caller's response and network-status listeners are attached to the built request, and
 * response handling comes from the superclass.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.file.job.FileUploadBinaryUsingTokenJobImpl;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class DriveGetRangeJobImpl extends FileUploadBinaryUsingTokenJobImpl {

    public DriveGetRangeJobImpl(HttpRequest.Method method, String apiName, String endPoint) {
        super(method, apiName, endPoint);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder builder = new StringBuilder(getApiUrl(apiContext.scontext));
        
        // The token is read from contentParam, not apiParams. When it is absent, the bare API URL
        // is used and no separator is added.
        if (apiContext.contentParam.getAsString("upload_token") != null) {
            builder.append(apiContext.contentParam.getAsString("upload_token"));
        }
        
        HttpRequest request = getHttpRequestBuilder(apiContext, builder.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }
}
