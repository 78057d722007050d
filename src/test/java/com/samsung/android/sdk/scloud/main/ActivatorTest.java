/*
 * Checks device activation through the SamsungCloudActivator singleton. A successful activation
 * registers the device for the user and app and stores its expiry in preferences, and a repeat
 * within that expiry sends nothing. Bad credentials fail either before any request or at the
 * server. The activate helper always passes the same app id, app name and "US" arguments.
 */
package com.samsung.android.sdk.scloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.util.PreferenceUtil;
import com.samsung.android.sdk.scloud.util.SamsungCloudDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudstub.CloudStubRule;
import cloudstub.UserStub;

@RunWith(RobolectricTestRunner.class)
public class ActivatorTest {

    @Rule
    public final CloudStubRule cloud = new CloudStubRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private static ApiClient apiClient(String accessToken, String uid) {
        ApiClient apiClient = new ApiClient();
        apiClient.accessToken = accessToken;
        apiClient.uid = uid;
        return apiClient;
    }

    private void activate(ApiClient apiClient) throws Exception {
        SamsungCloudActivator.getInstance().executeActivate(context, "app1", "App", "US", apiClient);
    }

    @Test
    public void activationReachesTheServerAndStoresTheExpiry() throws Exception {
        activate(apiClient("token1", "user1"));

        // The server keeps the device under user, app and the id from SamsungCloudDevice, with
        // device_os "1", and the expiry it granted must equal the one saved in preferences.
        UserStub.Device device = cloud.area(UserStub.class).device("user1", "app1", SamsungCloudDevice.getId(context));
        assertNotNull(device);
        assertEquals("1", device.deviceInfo.get("device_os").getAsString());
        assertEquals(device.expiry, PreferenceUtil.getExpiryDate(context));
    }

    @Test
    public void secondActivationWithinTheExpirySendsNothing() throws Exception {
        activate(apiClient("token1", "user1"));
        // The second call finds the expiry stored by the first, so only one request reaches the
        // server across both calls.
        activate(apiClient("token1", "user1"));

        assertEquals(1, cloud.server().requests().size());
    }

    @Test
    public void emptyAccessTokenOrUserIdFails() throws Exception {
        // An empty token and a null user id both fail with 999000022, and the empty request log
        // shows that neither reached the server.
        for (ApiClient apiClient : new ApiClient[] {apiClient("", "user1"), apiClient("token1", null)}) {
            try {
                activate(apiClient);
                fail();
            } catch (SamsungCloudException e) {
                assertEquals(999000022L, e.getType());
            }
        }
        assertTrue(cloud.server().requests().isEmpty());
    }

    @Test
    public void revokedTokenFailsAsAnExpiredToken() throws Exception {
        // Revoking token1 makes the server reject it; the client reports BAD_ACCESS_TOKEN with its
        // matching message, and the stored expiry stays at -1 because no activation succeeded.
        cloud.area(UserStub.class).revoke("token1");
        try {
            activate(apiClient("token1", "user1"));
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(SamsungCloudException.Code.BAD_ACCESS_TOKEN, e.getType());
            assertEquals(SamsungCloudException.Message.BAD_ACCESS_TOKEN, e.getMessage());
        }
        assertEquals(-1L, PreferenceUtil.getExpiryDate(context));
    }
}
