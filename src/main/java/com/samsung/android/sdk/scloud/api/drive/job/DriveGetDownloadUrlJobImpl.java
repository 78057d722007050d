/*
 * Requests a file's metadata limited by a select expression to its extra binary URL. The response
 * class given to the base job is DriveFile.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ResponsiveJob;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.UrlUtil;

public class DriveGetDownloadUrlJobImpl extends ResponsiveJob {
    public DriveGetDownloadUrlJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl, DriveFile.class);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        SContext sContext = apiContext.scontext;
        StringBuilder sb = new StringBuilder(getApiUrl(sContext));
        // With fileId "f1", the URL becomes "f1?select=" followed by the encoded select
        // expression.
        sb.append(apiContext.apiParams.getAsString("fileId")).append('?');
        sb.append("select").append('=');
        // The expression is URL-encoded because an unencoded '#' would start a URL fragment and
        // cut off the query.
        sb.append(UrlUtil.encode("#extra(@binaryUrl)"));

        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString())
                .responseListener(listeners.responseListener)
                .networkStatusListener(listeners.networkStatusListener)
                .build();
        return request;
    }
}
