/*
 * Lists a table's records using the request built by DataListJobImpl, but passes the whole parsed
 * JSON reply to the response listener instead of converting it.
 */
package com.samsung.android.sdk.scloud.api.data.job;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DataListJobForDecorator extends DataListJobImpl {

    private static final String TAG = DataListJobForDecorator.class.getSimpleName();

    public DataListJobForDecorator(HttpRequest.Method method, String apiName, String apiPath) {
        super(method, apiName, apiPath);
    }

    @Override
    public void handleStream(HttpRequest request, Map<String, List<String>> headers, InputStream responseStream) throws SamsungCloudException {

        Response response = consume(responseStream);

        if (LOG.isLogEnabled()) {
            LOG.d(TAG, "[onStream] : " + response.toString());
        }

        // No fields are read or checked here, so any JSON object reply is forwarded unchanged and
        // the caller interprets it.
        JsonObject jsonObject = response.toJson();
        request.getResponseListener().onResponse(jsonObject);

    }
}
