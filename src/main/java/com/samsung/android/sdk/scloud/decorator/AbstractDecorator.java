/*
 * Sets up the shared SContext and network layer that the API wrappers use. The constructor
 * resolves a device id and builds the SContext from the ApiClient credentials and a country-based
 * base URL. It then rejects an empty token or user id, composes a User-Agent string, and stores on
 * the context a new NetworkImpl initialized with the default headers. setApiClient later replaces
 * the credentials in that same SContext, and the close methods shut down its network.
 */
package com.samsung.android.sdk.scloud.decorator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.main.Activator;
import com.samsung.android.sdk.scloud.network.Network;
import com.samsung.android.sdk.scloud.network.base.NetworkImpl;
import com.samsung.android.sdk.scloud.util.FileUtil;
import com.samsung.android.sdk.scloud.util.SamsungCloudDevice;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class AbstractDecorator {
    protected SContext scontext;
    protected ApiControl apiControl = null;
    protected final static int DEFAULT_REQUEST_TIMEOUT = (60 * 1000);
    /**
     * Holds the headers given to the network at initialization: User-Agent and x-sc-app-id.
     */
    private final Map<String, String> defaultHeaders = new HashMap<String, String>();

    protected AbstractDecorator(Context context, String appId, String applicationName, String countryCode, ApiClient apiClient)
            throws SsdkUnsupportedException, SamsungCloudException {
        String deviceId = null;
        try {
            // Resolved first. A failure becomes SsdkUnsupportedException, so no context is built
            // when no device id can be produced.
            deviceId = SamsungCloudDevice.getId(context);
        } catch (SamsungCloudException e) {
            throw new SsdkUnsupportedException("There is an exception while generating device id : " + e.getMessage(), 1);
        }
        scontext = new SContext.SContextBuilder().accountToken(apiClient.accessToken).pushToken(apiClient.pushToken)
                .pushServiceName(apiClient.pushName).appId(appId).applicationName(applicationName)
                .userId(apiClient.uid).deviceId(deviceId).baseUrl(UrlUtil.getBaseUrl(countryCode)).pushAppId(apiClient.pushAppId).build(context);

        // Checked after build because the builder accepts nulls. A null or an empty token or user
        // id is rejected with the same code.
        if (TextUtils.isEmpty(scontext.getAccountToken())) {
            throw new SamsungCloudException("Access token is null or empty. please check access token.", 999000022L);
        }
        if (TextUtils.isEmpty(scontext.getUserId())) {
            throw new SamsungCloudException("User id is null or empty. please check user id.", 999000022L);
        }

        // Stays NONE when there is no PackageManager or when the package lookup throws
        // NameNotFoundException, which is swallowed.
        String version = "NONE";

        try {
            if (context.getPackageManager() != null) {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Each field ends with ';' and the next one starts after a space: model; display;
        // appName=version; android sdk=N, sw=release; SCSDK=..., BaseCL=.... For example,
        // applicationName Notes with versionName 2.0 gives the third field Notes=2.0.
        StringBuilder builder = new StringBuilder();

        builder.append(Build.MODEL).append(';');
        builder.append(' ').append(Build.DISPLAY).append(';');
        builder.append(' ').append(scontext.getApplicationName()).append('=').append(version).append(';');
        builder.append(' ').append("android sdk=").append(Build.VERSION.SDK_INT).append(", sw=").append(Build.VERSION.RELEASE).append(';');
        builder.append(' ').append("SCSDK=").append("1.2.26").append(", BaseCL=").append("94ca3ca").append(';');

        defaultHeaders.put("User-Agent", builder.toString());
        defaultHeaders.put("x-sc-app-id", scontext.getAppId());

        scontext.setUserAgent(builder.toString());

        // The network is initialized with the headers before it is attached. The expiry check runs
        // last, so it receives a context that already has its network.
        Network network = new NetworkImpl(context.getApplicationContext());
        network.initialize(defaultHeaders);
        scontext.setNetwork(network);
        Activator.getInstance().checkExpiryDate(scontext);
    }

    public void setApiClient(ApiClient apiClient) throws SamsungCloudException {
        if (scontext != null) {
            // Both values are checked before any setter runs, so a rejected ApiClient leaves the
            // old credentials in place. Push token and name are copied even when null. With no
            // context the call does nothing.
            if (TextUtils.isEmpty(apiClient.accessToken)) {
                throw new SamsungCloudException("Access token is null or empty. please check access token.",
                        999000022L);
            }
            if (TextUtils.isEmpty(apiClient.uid)) {
                throw new SamsungCloudException("User id is null or empty. please check user id.", 999000022L);
            }

            scontext.setAccountToken(apiClient.accessToken);
            scontext.setUserId(apiClient.uid);
            scontext.setPushToken(apiClient.pushToken);
            scontext.setPushServiceName(apiClient.pushName);
        }
    }

    /**
     * Relies on the network that the constructor attaches before it returns. close(int) passes the
     * connection value through unchanged.
     */
    public void close() {
        if (scontext != null) {
            scontext.getNetwork().close();
        }
    }

    public void close(int connection) {
        if (scontext != null) {
            scontext.getNetwork().close(connection);
        }
    }

    public void loadEnhancedMimeType(Context context, String mimeTypeAssetName) {
        FileUtil.initializeMimeTypeMap(context, mimeTypeAssetName);
    }
}
