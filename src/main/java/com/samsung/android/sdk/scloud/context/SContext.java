/*
 * Holds the per-client session values that API calls read: app ids, credentials, device id, push
 * settings, base URL, network and user agent. SContextBuilder collects the values known up front,
 * and build(Context) copies them into a new instance. The network and user agent are not builder
 * fields, so they stay null until setNetwork and setUserAgent are called; AbstractDecorator calls
 * both right after building. Credential and push setters update an existing instance in place, and
 * a name-keyed map stores ServiceContext objects.
 */
package com.samsung.android.sdk.scloud.context;

import android.content.Context;

import com.samsung.android.sdk.scloud.network.Network;

import java.util.HashMap;
import java.util.Map;

public class SContext {
    private String appId;
    private String pushAppId;
    private String accountToken;
    private String userId;
    private String deviceId;
    private String pushToken;
    private String pushServiceName;
    private String applicationName;
    private Context context;
    private String baseUrl;
    private Network network;
    private String userAgent;
    /**
     * Keyed by service name. A second put with the same name replaces the earlier entry, and
     * looking up a name that was never added returns null. Access is not synchronized.
     */
    private final Map<String, ServiceContext> serviceContextMap = new HashMap<>();

    /**
     * Private, so instances come only from SContextBuilder.build. The builder's field values are
     * copied here, so later builder calls do not change this instance.
     */
    private SContext(SContextBuilder builder, Context context) {
        this.appId = builder.appId;
        this.pushAppId = builder.pushAppId;
        this.accountToken = builder.accountToken;
        this.userId = builder.userId;
        this.pushToken  = builder.pushToken;
        this.pushServiceName  = builder.pushServiceName;
        this.applicationName = builder.applicationName;
        // Keeps the application context rather than the caller's, so a long-lived SContext does
        // not keep an Activity alive. A null context fails here with a NullPointerException.
        this.context = context.getApplicationContext();
        this.baseUrl = builder.baseUrl;
        this.deviceId = builder.deviceId;
        this.serviceContextMap.clear();
    }

    public void addServiceContext(String serviceName, ServiceContext serviceContext) {
        serviceContextMap.put(serviceName, serviceContext);
    }

    public ServiceContext getServiceContext(String serviceName) {
        return serviceContextMap.get(serviceName);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getPushAppId() {
        return pushAppId;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getPushServiceName() {
        return pushServiceName;
    }

    /**
     * Checks only that the service name is non-null; the push token is not consulted.
     */
    public boolean isPushServiceAvailable() {
        if (pushServiceName != null) {
            return true;
        }
        return false;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Network getNetwork() {
        return network;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * AbstractDecorator.setApiClient uses these setters to swap in new credentials without
     * rebuilding the context.
     */
    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setPushServiceName(String pushServiceName) {
        this.pushServiceName = pushServiceName;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Each setter stores its value and returns this, so calls can be chained. Any value never set
     * stays null in the built context, and one builder can build several contexts.
     */
    public static class SContextBuilder {
        private String appId;
        private String pushAppId;
        private String accountToken;
        private String userId;
        private String deviceId;
        private String pushToken;
        private String pushServiceName;
        private String applicationName;
        private String baseUrl;

        public SContextBuilder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public SContextBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public SContextBuilder pushAppId(String pushAppId) {
            this.pushAppId = pushAppId;
            return this;
        }

        public SContextBuilder accountToken(String accountToken) {
            this.accountToken = accountToken;
            return this;
        }

        public SContextBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public SContextBuilder pushToken(String pushToken) {
            this.pushToken = pushToken;
            return this;
        }

        public SContextBuilder applicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public SContextBuilder pushServiceName(String pushServiceName) {
            this.pushServiceName = pushServiceName;
            return this;
        }

        public SContextBuilder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public SContext build(Context context){
            return new SContext(this, context);
        }
    }
}
