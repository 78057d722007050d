/*
 * Registers the device with the cloud user service, caching the push expiry time the server
 * returns, and can deregister it again. checkExpiryDate reads the cached expiry from preferences
 * and returns at once while it is still in the future. Otherwise it starts a thread named ACTIVATE
 * that calls activate and saves the result, while the caller blocks on a latch for up to 60
 * seconds and rethrows any failure from that thread. activate and deactivate each build a POST URL
 * whose query string carries the account token, user id, app id and device id from the SContext,
 * send it through the context's Network and read the reply in a stream callback.
 */
package com.samsung.android.sdk.scloud.main;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.Response;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.HttpRequest;
import com.samsung.android.sdk.scloud.network.HttpRequestImpl;
import com.samsung.android.sdk.scloud.network.Network;
import com.samsung.android.sdk.scloud.network.StreamParser;
import com.samsung.android.sdk.scloud.util.DeviceUtil;
import com.samsung.android.sdk.scloud.util.HashUtil;
import com.samsung.android.sdk.scloud.util.LOG;
import com.samsung.android.sdk.scloud.util.PreferenceUtil;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Activator {
    private static final String TYPE_OS_ANDROID = "1";
    private static final String ANDROID_TELEPHONE_DEVICE = "01";
    private static final String ANDROID_WIFI_ONLY_DEVICE = "03";
    private static final String HASH_HEADER_KEY = "x-sc-hash";
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String ACTIVATE_API = "/user/v4/activate";
    private static final String DEACTIVATE_API = "/user/v3/deactivate";

    private static final String TAG = Activator.class.getSimpleName();
    /**
     * Created eagerly when the class is initialized, so getInstance needs no locking and returns
     * this same object every time.
     */
    private static volatile Activator activator = new Activator();

    private Activator() {

    }

    public static Activator getInstance() {
        return activator;
    }

    public void checkExpiryDate(final SContext scontext) throws SamsungCloudException {
        // A one-element array lets the anonymous Runnable hand an exception back, because captured
        // locals must be effectively final.
        final SamsungCloudException[] exception = new SamsungCloudException[1];
        // Counted down immediately when the cached expiry is still valid, otherwise in the
        // worker's finally block.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        long expiryDate = PreferenceUtil.getExpiryDate(scontext.getContext());

        // The expiry counts as valid when it is not before the current time in milliseconds. A
        // stored 5000 with the clock at 4000 skips the network, while a stored 3000 triggers
        // activation.
        if (expiryDate >= 0 && expiryDate >= System.currentTimeMillis()) {
            countDownLatch.countDown();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Saves whatever activate returns. A reply without push_expire_time yields
                        // 0, which lies before the current time, so the next call activates again.
                        PreferenceUtil.saveExpiryDate(scontext.getContext(), activate(scontext));
                    } catch (SamsungCloudException e) {
                        exception[0] = e;
                    } finally {
                        // Counting down in finally releases the waiting caller even when activate
                        // fails with an unchecked exception.
                        countDownLatch.countDown();
                    }
                }
            }, "ACTIVATE").start();
        }

        try {
            boolean result = countDownLatch.await(60L, TimeUnit
                    .SECONDS);
            // await returns false when 60 seconds pass first. The worker is not stopped and can
            // still save an expiry afterwards, but the caller gets NETWORK_IO_ERROR.
            if (!result) {
                countDownLatch.countDown();
                throw new SamsungCloudException(SamsungCloudException.Message.NETWORK_IO_ERROR,
                        SamsungCloudException.Code.NETWORK_IO_ERROR);
            }

            // The worker writes this slot before counting down, and the latch makes that write
            // visible once await returns, so a failed activation is rethrown on the calling
            // thread.
            if (exception[0] != null) {
                throw exception[0];
            }
        } catch (InterruptedException e) {
            //do nothing
        }
    }

    /**
     * Returns the push expiry found in the reply, or 0 when the reply has none.
     */
    private long activate(final SContext scontext) throws SamsungCloudException {
        String ctid = UrlUtil.getClientTransactionId(10);

        LOG.i(TAG, "start");
        Map<String, String> params = new HashMap<>();
        // Credentials and device identifiers go in the query string, while device and push details
        // go in the JSON body built below.
        params.put("access_token", scontext.getAccountToken());
        params.put("uid", scontext.getUserId());
        params.put("app_id", scontext.getAppId());

        String deviceId = scontext.getDeviceId();

        params.put("device_id", deviceId);
        params.put("model", Build.MODEL);
        params.put("mnc", DeviceUtil.getMnc(scontext.getContext()));
        params.put("mcc", DeviceUtil.getMcc(scontext.getContext()));
        params.put("register", Boolean.toString(true));
        params.put("ctid", ctid);

        JsonObject body = new JsonObject();
        JsonObject deviceObj = new JsonObject();
        TelephonyManager telephonyManager = (TelephonyManager)
                scontext.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        deviceObj.addProperty("device_os", TYPE_OS_ANDROID);

        // Any radio type other than PHONE_TYPE_NONE is reported as "01"; a device without one is
        // reported as "03".
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            deviceObj.addProperty("device_type", ANDROID_TELEPHONE_DEVICE);
        } else {
            deviceObj.addProperty("device_type", ANDROID_WIFI_ONLY_DEVICE);
        }

        deviceObj.addProperty("device_os_version", Build.VERSION.RELEASE);
        body.add("device_info", deviceObj);

        // push_info is sent only when a push token is set.
        if (scontext.getPushToken() != null) {
            JsonObject pushObj = new JsonObject();
            pushObj.addProperty("push_token", scontext.getPushToken());
            pushObj.addProperty("push_type", scontext.getPushServiceName());
            pushObj.addProperty("push_app_id", scontext.getPushAppId());
            body.add("push_info", pushObj);
        }

        String url = UrlUtil.addUrlParameters(scontext.getBaseUrl() + ACTIVATE_API, params);

        // The x-sc-hash header is computed from the same user id, token, app id and device id that
        // go into the query parameters.
        HttpRequest request = new HttpRequestImpl.HttpRequestBuilder(scontext, HttpRequest.Method.POST, url,
                29000)
                .addHeader(HASH_HEADER_KEY, HashUtil.makeHeaderHash(scontext.getUserId(),
                        scontext.getAccountToken(), scontext.getAppId(), scontext.getDeviceId()))
                .name(TAG).payload(CONTENT_TYPE_JSON, body.toString())
                .build();

        // A holder object lets the callback store the expiry, since an anonymous class cannot
        // assign a local; its field starts at 0.
        final Result result = new Result();
        // The expiry is read right after post returns, so only a value stored by onStream before
        // then reaches the caller.
        scontext.getNetwork().post(request, new Network.DefaultErrorListener(TAG), new Network.StreamListener() {
            @Override
            public void onStream(HttpRequest httpRequest, Map<String, List<String>> headers, InputStream inputStream)
                    throws SamsungCloudException {
                Response response = new Response(inputStream);

                // The reply is turned into text only when logging is enabled.
                if (LOG.isLogEnabled()) {
                    LOG.d(TAG, response.toString());
                }

                JsonObject jsonObject = response.toJson();
                // Without this key the holder keeps 0.
                if (jsonObject.has("push_expire_time")) {
                    result.pushExpireTime = jsonObject.get("push_expire_time")
                            .getAsLong();
                }
            }
        }, null);

        return result.pushExpireTime;
    }

    /**
     * Sends only the four identifying query parameters, with no body and no hash header; the reply
     * is read only to log it when logging is enabled.
     */
    public void deactivate(final SContext scontext) throws SamsungCloudException {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", scontext.getAccountToken());
        params.put("uid", scontext.getUserId());
        params.put("app_id", scontext.getAppId());
        params.put("device_id", scontext.getDeviceId());

        String url = UrlUtil.addUrlParameters(scontext.getBaseUrl() + DEACTIVATE_API, params);

        HttpRequest request = new HttpRequestImpl.HttpRequestBuilder(scontext, HttpRequest.Method.POST, url,
                29000)
                .build();

        scontext.getNetwork().post(request, new Network.DefaultErrorListener(TAG), new Network.StreamListener() {
            @Override
            public void onStream(HttpRequest httpRequest, Map<String, List<String>> headers, InputStream inputStream)
                    throws SamsungCloudException {
                if (LOG.isLogEnabled()) {
                    String response = StreamParser.parseString(inputStream);
                    LOG.d(TAG, response);
                }
            }
        }, null);
    }

    private static class Result {
        long pushExpireTime;
    }
}
