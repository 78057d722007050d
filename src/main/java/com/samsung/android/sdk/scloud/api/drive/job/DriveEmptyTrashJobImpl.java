/*
 * Empties the trash with a request built only from the API URL, with no parameters or payload. The
 * job extends SimpleJob, unlike the other jobs in this package.
 */
package com.samsung.android.sdk.scloud.api.drive.job;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.SimpleJob;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class DriveEmptyTrashJobImpl extends SimpleJob {

    public DriveEmptyTrashJobImpl(HttpRequest.Method method, String name, String apiAppendUrl) {
        super(method, name, apiAppendUrl);
    }

    @Override
    public HttpRequest createRequest(ApiContext apiContext, Listeners listeners) throws SamsungCloudException {
        StringBuilder sb = new StringBuilder(getApiUrl(apiContext.scontext));
        // No response or network-status listener is attached to the builder here, unlike the
        // ResponsiveJob subclasses.
        HttpRequest request = getHttpRequestBuilder(apiContext, sb.toString()).build();
        return request;
    }
}
