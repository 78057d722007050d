/*
 * Builds the quota service entry point on top of the base decorator. It registers a service
 * context named "quota" with the default request timeout, then creates a QuotaApiControlImpl bound
 * to that same name. Finally it passes the shared context and control to the public usage object.
 */
package com.samsung.android.sdk.scloud.decorator.quota;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.BuildConfig;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.api.quota.QuotaApiControlImpl;
import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.context.ServiceContext;
import com.samsung.android.sdk.scloud.decorator.AbstractDecorator;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.util.LOG;

public class SamsungCloudQuota extends AbstractDecorator {
    private static final String TAG = SamsungCloudQuota.class.getSimpleName();
    private static final String SERVICE_NAME = "quota";
    private ApiControl apiControl = null;
    /**
     * Built last in the constructor, from the scontext and apiControl that are set up just before
     * it.
     */
    public Usage usage;
    
    /**
     * SamsungCloudQuota Constructor.
     *
     * @param context     the Application context
     * @param appId       the app id
     * @param appName     the app name
     * @param countryCode the country code
     * @param apiClient   the api client
     * @throws SsdkUnsupportedException SsdkUnsupportedException
     * @throws SamsungCloudException SamsungCloudException
     */
    public SamsungCloudQuota(Context context, String appId, String appName,
                             String countryCode, ApiClient apiClient) throws SsdkUnsupportedException, SamsungCloudException {
        super(context, appId, appName, countryCode, apiClient);

        LOG.i(TAG, "version : " + BuildConfig.VERSION_NAME);

        // Registration happens before the control and usage are built, and its key matches the
        // name given to the control two lines below.
        scontext.addServiceContext(SERVICE_NAME, new ServiceContext(DEFAULT_REQUEST_TIMEOUT));
        apiControl = new QuotaApiControlImpl();
        apiControl.setServiceName(SERVICE_NAME);

        usage = new Usage(scontext, apiControl);
    }
}
