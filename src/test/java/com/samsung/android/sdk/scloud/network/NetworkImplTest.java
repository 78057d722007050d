/*
 * Exercises NetworkImpl against the stubbed cloud server in two cases. In the first, a PATCH gets
 * an error reply that goes through a caller's error listener. In the second, a closed network
 * refuses a call before any request leaves. Both tests build their SContext through one helper
 * that fixes the app, account, user and device ids, uses the US base URL and attaches the network
 * under test.
 */
package com.samsung.android.sdk.scloud.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.main.Activator;
import com.samsung.android.sdk.scloud.network.base.NetworkImpl;
import com.samsung.android.sdk.scloud.util.UrlUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import cloudstub.CloudStubRule;

@RunWith(RobolectricTestRunner.class)
public class NetworkImplTest {

    @Rule
    public final CloudStubRule cloud = new CloudStubRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private SContext scontext(Network network) {
        SContext scontext = new SContext.SContextBuilder().appId("app1").accountToken("token1").userId("user1")
                .deviceId("device1").baseUrl(UrlUtil.getBaseUrl("US")).build(context);
        // The context carries the network, so code handed this context, such as Activator, sends
        // through it.
        scontext.setNetwork(network);
        return scontext;
    }

    @Test
    public void patchIsSentAndAnErrorStatusReachesTheErrorListenerWithItsHeaders() throws Exception {
        Network network = new NetworkImpl(context);
        network.initialize(Collections.singletonMap("x-sc-app-id", "app1"));
        SContext scontext = scontext(network);
        HttpRequest request = new HttpRequestImpl.HttpRequestBuilder(scontext, HttpRequest.Method.PATCH,
                scontext.getBaseUrl() + "/user/v3/deactivate", 5000).payload("application/json", "{}").build();
        // A one-slot array lets the anonymous listener hand back the headers it received.
        final Map<String, List<String>>[] seen = new Map[1];

        try {
            network.patch(request, new Network.ErrorListener() {
                @Override
                public void onError(HttpRequest req, Map<String, List<String>> headers, int status, String body)
                        throws SamsungCloudException {
                    seen[0] = headers;
                    // The default listener turns the status and body into the
                    // SamsungCloudException caught below, so the headers are saved before it
                    // throws.
                    new Network.DefaultErrorListener("test").onError(req, headers, status, body);
                }
            }, null, null);
            fail();
        } catch (SamsungCloudException e) {
            // The error type is built from the HTTP status 405 and the detailed code 405000.
            assertEquals(SamsungCloudException.Code.getCode(405, 405000), e.getType());
        }
        assertEquals("PATCH /user/v3/deactivate", cloud.server().requests().get(0));
        assertNotNull(seen[0].get("Content-Length"));
        // Besides the response headers, the map carries the status as a string under
        // Network.HTTP_STATUS.
        assertEquals("405", seen[0].get(Network.HTTP_STATUS).get(0));
    }

    @Test
    public void closedNetworkRefusesCalls() throws Exception {
        Network network = new NetworkImpl(context);
        network.close();
        try {
            // Deactivation serves only as a call that would send a request through the closed
            // network.
            Activator.getInstance().deactivate(scontext(network));
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(SamsungCloudException.Code.NETWORK_IS_CLOSED, e.getType());
        }
        // Nothing reached the server, so the refusal happens before sending.
        assertEquals(0, cloud.server().requests().size());
    }
}
