/*
 * Builds a session context from the caller's API client credentials, the device id and the app
 * identity, and rejects it when the access token or user id is empty. It then builds a User-Agent
 * string and default headers, and creates and initializes a network layer with those headers. That
 * layer is attached to the context, and the context is passed to Activator's checkExpiryDate as
 * the last step. The single instance holds no state of its own.
 */
package com.samsung.android.sdk.scloud.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.Network;
import com.samsung.android.sdk.scloud.network.base.NetworkImpl;
import com.samsung.android.sdk.scloud.util.SamsungCloudDevice;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class SamsungCloudActivator {

    private static final String TAG = SamsungCloudActivator.class.getSimpleName();
    /**
     * Created eagerly when the class loads and never reassigned in this class, so getInstance
     * always returns the same object.
     */
    private static volatile SamsungCloudActivator activator = new SamsungCloudActivator();
    private SamsungCloudActivator() {
    }

    public static SamsungCloudActivator getInstance() {
        return activator;
    }

    /**
     * apiClient must be non-null because its fields are read directly. An empty token or user id
     * throws SamsungCloudException with code 999000022 before any network work starts.
     */
    public void executeActivate(Context context, String appId, String appName, String baseUrl, ApiClient apiClient) throws SamsungCloudException, SsdkUnsupportedException {
        Map<String, String> defaultHeaders = new HashMap<>();

        String deviceId = SamsungCloudDevice.getId(context);

        SContext scontext = new SContext.SContextBuilder()
                .accountToken(apiClient.accessToken)
                .pushToken(apiClient.pushToken)
                .pushServiceName(apiClient.pushName)
                .appId(appId)
                .applicationName(appName)
                .userId(apiClient.uid)
                .deviceId(deviceId)
                .baseUrl(UrlUtil.getBaseUrl(baseUrl))
                .pushAppId(apiClient.pushAppId)
                .build(context);

        // The check runs on the built context rather than on the raw client fields, and
        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(scontext.getAccountToken())) {
            throw new SamsungCloudException("Access token is null or empty. please check access token.", 999000022);
        }
        if (TextUtils.isEmpty(scontext.getUserId())) {
            throw new SamsungCloudException("User id is null or empty. please check user id.", 999000022);
        }

        // Stays "NONE" when there is no PackageManager or the package lookup fails. A null
        // versionName would be appended as "null".
        String appVersion = "NONE";
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        // Yields text shaped like "MODEL; DISPLAY; AppName=1.0; android sdk=N, sw=R; SCSDK=...,
        // BaseCL=...;", with each field followed by a semicolon.
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(Build.MODEL).append(';');
        userAgent.append(' ').append(Build.DISPLAY).append(';');
        userAgent.append(' ').append(scontext.getApplicationName()).append('=').append(appVersion).append(';');
        userAgent.append(' ').append("android sdk=").append(Build.VERSION.SDK_INT).append(", sw=").append(Build.VERSION.RELEASE).append(';');
        userAgent.append(' ').append("SCSDK=").append("1.2.26").append(", BaseCL=").append("94ca3ca").append(';');
        defaultHeaders.put("User-Agent", userAgent.toString());
        defaultHeaders.put("x-sc-app-id", scontext.getAppId());
        // The same string goes both into the default headers and onto the context.
        scontext.setUserAgent(userAgent.toString());

        // The application context is passed instead of the caller's context.
        Network network = new NetworkImpl(context.getApplicationContext());
        // Headers must be complete before initialize, and the network is attached only after
        // initialization.
        network.initialize(defaultHeaders);
        scontext.setNetwork(network);

        Activator.getInstance().checkExpiryDate(scontext);
    }
}
