/*
 * Builds one SContext from a JSON asset and wires into it a network implementation and per-service
 * business objects, each named by further JSON assets and loaded by reflection. The constructor
 * reads the app id, push app id and application name through createContext, then prepares default
 * headers: the app id and a User-Agent built from device, app and SDK details. setup clears the
 * registered services, stores the device id, and reads a policy asset naming a Network class,
 * which it creates with the application context, initializes with those headers and installs in
 * the SContext. addService reads a service asset, registers a ServiceContext with its cid and
 * timeout, and instantiates the named Business, keyed by service name; start, stop, pause and
 * resume forward to that entry. Because setup empties that map and activation posts through the
 * installed Network, setup must come before addService and activate.
 */
package com.samsung.android.sdk.scloud.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.sdk.scloud.business.Business;
import com.samsung.android.sdk.scloud.client.Client;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.context.ServiceContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.Network;
import com.samsung.android.sdk.scloud.network.StreamParser;
import com.samsung.android.sdk.scloud.network.base.NetworkImpl;
import com.samsung.android.sdk.scloud.util.LOG;
import com.samsung.android.sdk.scloud.util.SamsungCloudDevice;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class Container {

    private static final String TAG = Container.class.getSimpleName();
    private static final String DEFAULT_NETWORK = NetworkImpl.class.getName();
    /**
     * Used as a service's timeout when its asset omits requestTimeOut: 60 * 1000 = 60000.
     */
    private static final int DEFAULT_REQUEST_TIMEOUT = 60*1000;

    /**
     * Filled by the constructor and handed to each Network that setup creates.
     */
    private final Map<String, String> defaultHeaders = new HashMap<>();
    /**
     * Keyed by the name in each service asset. A second addService with the same name replaces the
     * earlier entry, and setup clears all of them.
     */
    private final Map<String, Business.BusinessContext> businessContextMap = new HashMap<>();

    private Context context;
    private SContext scontext;

    public Container(Context context, String contextName) throws SamsungCloudException {
        this.context = context;
        this.scontext = createContext(context, contextName);

        defaultHeaders.put("x-sc-app-id", scontext.getAppId());
        // Stays "NONE" when there is no package manager or the package lookup fails, so the
        // User-Agent always has a version part.
        String versionName = "NONE";

        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Parts are separated by "; ". For example, an app named Notes at version 2.0 contributes
        // " Notes=2.0;" between the build display string and the android sdk part.
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(Build.MODEL).append(';');
        userAgent.append(' ').append(Build.DISPLAY).append(';');
        userAgent.append(' ').append(scontext.getApplicationName()).append('=').append(versionName).append(';');
        userAgent.append(' ').append("android sdk=").append(Build.VERSION.SDK_INT).append(", sw=")
                .append(Build.VERSION.RELEASE).append(';');
        userAgent.append(' ').append("SCSDK=").append("1.2.26").append(", BaseCL=").append("94ca3ca").append(';');

        defaultHeaders.put("User-Agent", userAgent.toString());
    }

    public void setAccountToken(String accountToken) {
        scontext.setAccountToken(accountToken);
    }

    public String getAccountToken() {
        return scontext.getAccountToken();
    }

    public void setUserId(String userId) {
        scontext.setUserId(userId);
    }

    public String getUserId() {
        return scontext.getUserId();
    }

    /**
     * Takes a country code, not a URL, and replaces the base URL that setup derived from "XX".
     */
    public void setBaseUrl(String countryCode) {
        scontext.setBaseUrl(UrlUtil.getBaseUrl(countryCode));
    }

    public void setPushToken(String pushToken) {
        scontext.setPushToken(pushToken);
    }

    public String getPushToken() {
        return scontext.getPushToken();
    }

    public void addService(String serviceName, Client clientImpl) throws SamsungCloudException {
        InputStream is = null;
        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(serviceName);
            // The whole asset is read as text before Gson maps its keys onto ServiceConfig; keys
            // missing from the asset leave the field defaults in place.
            String serviceValue = StreamParser.parseString(is);
            Gson gson = new GsonBuilder().create();
            ServiceConfig serviceConfig = gson.fromJson(serviceValue, ServiceConfig.class);

            // name becomes the map key and businessImpl the class to load, so an asset lacking
            // either stops here with CONFIGURATION_FAILED.
            if (serviceConfig.name == null) {
                throw new SamsungCloudException("There is no name in " + serviceName + ".",
                        SamsungCloudException.Code.CONFIGURATION_FAILED);
            }

            if (serviceConfig.businessImpl == null) {
                throw new SamsungCloudException("There is no businessMode service in " + serviceName + ".",
                        SamsungCloudException.Code.CONFIGURATION_FAILED);
            }

            // The service context is registered before the business class is loaded, so a failing
            // class lookup still leaves it in the SContext with no map entry.
            scontext.addServiceContext(serviceConfig.name, new ServiceContext(serviceConfig.cid,
                    serviceConfig.requestTimeOut));

            if (serviceConfig.businessImpl != null) {
                // Class.newInstance needs an accessible no-argument constructor. A missing class,
                // a failed instantiation or a class that is not a Business ends in the catch below
                // as CONFIGURATION_FAILED.
                Class<?> businessModelClass = Class.forName(serviceConfig.businessImpl);
                Business business = (Business) businessModelClass.newInstance();

                businessContextMap.put(serviceConfig.name, new Business.BusinessContext(
                        scontext, serviceConfig.name, clientImpl, business));
            }


        } catch (IOException | ClassCastException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new SamsungCloudException("There was an error while adding service to container.:" + e.getMessage(),
                    SamsungCloudException.Code.CONFIGURATION_FAILED);
        } finally {
            // A failure while closing throws IO_EXCEPTION from the finally block, which by Java
            // rules replaces any exception already thrown in the try block.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
                }
            }
        }
    }

    public void setup(String policyName) throws SamsungCloudException {
        // Services added before this call lose their business entries and must be added again.
        businessContextMap.clear();
        String deviceId = SamsungCloudDevice.getId(context);

        // The device id is stored before the network exists, so later requests can read it from
        // the SContext.
        scontext.setDeviceId(deviceId);

        InputStream is = null;
        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(policyName);
            String policyValue = StreamParser.parseString(is);
            Gson gson = new GsonBuilder().create();
            PolicyConfig policyConfig = gson.fromJson(policyValue, PolicyConfig.class);

            // networkImpl defaults to NetworkImpl's class name, so this check fires only when the
            // asset sets it to null explicitly.
            if (policyConfig.networkImpl == null) {
                throw new SamsungCloudException("there is no policyName in " + policyName + ".",
                        SamsungCloudException.Code.CONFIGURATION_FAILED);
            }

            // Each setup resets the base URL to UrlUtil's value for "XX"; setBaseUrl can replace
            // it afterwards.
            scontext.setBaseUrl(UrlUtil.getBaseUrl("XX"));

            Class<?> networkControlClass = Class.forName(policyConfig.networkImpl);
            // Sets and assign construct parameters using Reflection
            Class[] constructorParamClass = new Class[] { Context.class };
            // getConstructor finds only a public constructor whose single parameter type is
            // exactly Context. That constructor receives the application context rather than the
            // context the Container was given.
            Object[] constructorParamObject = new Object[] { context.getApplicationContext() };
            Network network;

            try {
                // Checks the Constructor which has given parameter, here is
                // (Context.class)
                // from given class expects
                Constructor<?> constructor;
                constructor = networkControlClass.getConstructor(constructorParamClass);

                // Instantiate using parametered constructor
                network = (Network) constructor.newInstance(constructorParamObject);
            } catch (NoSuchMethodException | InvocationTargetException e) {
                // A missing constructor, or one that throws, is reported as CONFIGURATION_FAILED
                // with the reflection exception's message.
                throw new SamsungCloudException(e.getMessage(),
                        SamsungCloudException.Code.CONFIGURATION_FAILED);
            }

            // The default headers are handed over before the network is stored, so the SContext
            // only receives a network whose initialize call returned.
            network.initialize(defaultHeaders);

            scontext.setNetwork(network);

            // A policy without pushServiceName leaves any earlier value in the SContext unchanged.
            if (policyConfig.pushServiceName != null) {
                scontext.setPushServiceName(policyConfig.pushServiceName);
            }

            LOG.i(TAG, "networkName: " +  policyConfig.networkImpl
                    + ", pushServiceName: " + policyConfig.pushServiceName);

        } catch (IOException | ClassCastException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new SamsungCloudException("There was an error while setting up  " + policyName + ".:" + e.getMessage(),
                    SamsungCloudException.Code.CONFIGURATION_FAILED);
        }  finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
                }
            }
        }
    }

    private SContext createContext(Context context, String contextName) throws SamsungCloudException {
        InputStream is = null;

        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(contextName);
            String scontextValue = StreamParser.parseString(is);
            Gson gson = new GsonBuilder().create();
            SContextConfig scontextConfig = gson.fromJson(scontextValue, SContextConfig.class);

            // appid and applicationName are required, while pushappid may be absent and is passed
            // on as null.
            if (scontextConfig.appid == null) {
                throw new SamsungCloudException("there is no appid in " + contextName + ".",
                        SamsungCloudException.Code.CONFIGURATION_FAILED);
            }

            if (scontextConfig.applicationName == null) {
                throw new SamsungCloudException("there is no applicationName in " + contextName + ".",
                        SamsungCloudException.Code.CONFIGURATION_FAILED);
            }

            if (LOG.isLogEnabled()) {
                LOG.d(TAG, "appid: " + scontextConfig.appid + ", pushappid: " + scontextConfig.pushappid
                        + ", applicationName: " + scontextConfig.applicationName);
            }

            return new SContext.SContextBuilder()
                    .appId(scontextConfig.appid)
                    .pushAppId(scontextConfig.pushappid)
                    .applicationName(scontextConfig.applicationName)
                    .build(context);
        } catch (IOException e) {
            throw new SamsungCloudException("This application does not have " + contextName,
                    SamsungCloudException.Code.CONFIGURATION_FAILED);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
                }
            }
        }
    }

    /**
     * Posts through the network held by the SContext, so setup must have installed one first.
     */
    public void activate() throws SamsungCloudException {
        Activator.getInstance().checkExpiryDate(scontext);
    }

    public void deactivate() throws SamsungCloudException {
        Activator.getInstance().deactivate(scontext);
    }

    /**
     * The name must have been registered by addService since the last setup.
     */
    public void start(final String serviceName) throws SamsungCloudException {
        Business.BusinessContext businessContext = businessContextMap.get(serviceName);

        businessContext.business.start(businessContext);
    }

    public void stop(String serviceName) throws SamsungCloudException {
        Business.BusinessContext businessContext = businessContextMap.get(serviceName);

        businessContext.business.stop(businessContext);
    }

    public void pause(final String serviceName) throws SamsungCloudException {
        Business.BusinessContext businessContext = businessContextMap.get(serviceName);

        businessContext.business.pause(businessContext);
    }

    public void resume(final String serviceName) throws SamsungCloudException {
        Business.BusinessContext businessContext = businessContextMap.get(serviceName);

        businessContext.business.resume(businessContext);
    }

    /**
     * Field names match the JSON keys Gson reads; the null defaults mark keys the asset left out.
     */
    private static class SContextConfig {
        String appid = null;
        String pushappid = null;
        String applicationName = null;
    }

    /**
     * networkImpl falls back to NetworkImpl when the policy asset omits it.
     */
    private static class PolicyConfig {
        String networkImpl = DEFAULT_NETWORK;
        String pushServiceName = null;
        String baseUrl = null;
    }

    /**
     * requestTimeOut falls back to 60000 when the asset omits it; cid is passed to the
     * ServiceContext as read, or null if absent.
     */
    private static class ServiceConfig {
        String name = null;
        String businessImpl = null;
        int requestTimeOut = DEFAULT_REQUEST_TIMEOUT;
        String cid = null;
    }
}
