/*
 * Drives a Container through its configuration, activation and service lifecycle against a stubbed
 * cloud server, and checks that broken service definitions are refused. The first test gives the
 * container its context, policy and service assets, a client, a token and a user id. It then
 * checks that activating registers this device in the stub's user records and that deactivating
 * removes it. A RecordingBusiness instance is reached only through its static fields, and it
 * records each lifecycle call so the test can compare their order and the client passed along.
 */
package com.samsung.android.sdk.scloud.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.sdk.scloud.business.Business;
import com.samsung.android.sdk.scloud.client.Client;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.util.SamsungCloudDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloudstub.CloudStubRule;
import cloudstub.UserStub;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {

    /**
     * The rule provides the stubbed server, and cloud.area(UserStub.class) gives the view of its
     * user records that the first test checks.
     */
    @Rule
    public final CloudStubRule cloud = new CloudStubRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A library caller's service, named in scloud/service.json. */
    public static class RecordingBusiness implements Business {
        /**
         * Static because the test never holds the instance the container makes and reads what was
         * recorded through the class instead; each entry is the call name, a space and the service
         * name, e.g. "start sync".
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * The client from the last recorded call, compared by identity with the one given to
         * addService.
         */
        static Client client;

        @Override
        public void start(BusinessContext businessContext) {
            record("start", businessContext);
        }

        @Override
        public void stop(BusinessContext businessContext) {
            record("stop", businessContext);
        }

        @Override
        public void pause(BusinessContext businessContext) {
            record("pause", businessContext);
        }

        @Override
        public void resume(BusinessContext businessContext) {
            record("resume", businessContext);
        }

        private static void record(String call, BusinessContext businessContext) {
            calls.add(call + " " + businessContext.serviceName);
            client = businessContext.client;
        }
    }

    @Test
    public void lifecycleReachesTheBusinessAndTheServer() throws Exception {
        // The list is static and outlives a test, so it is emptied first.
        RecordingBusiness.calls.clear();
        Client client = new Client() {
        };
        Container container = new Container(context, "scloud/context.json");
        container.setup("scloud/policy.json");
        container.addService("scloud/service.json", client);
        container.setAccountToken("token1");
        container.setUserId("user1");

        container.activate();
        UserStub users = cloud.area(UserStub.class);
        String deviceId = SamsungCloudDevice.getId(context);
        // The stub keys the device by user id, app id and this device's id, and the record must
        // exist once activate returns.
        assertNotNull(users.device("user1", "testapp", deviceId));

        container.start("sync");
        container.pause("sync");
        container.resume("sync");
        container.stop("sync");
        assertEquals(Arrays.asList("start sync", "pause sync", "resume sync", "stop sync"), RecordingBusiness.calls);
        assertSame(client, RecordingBusiness.client);

        container.deactivate();
        assertNull(users.device("user1", "testapp", deviceId));
    }

    @Test
    public void serviceWithoutNameOrBusinessFailsConfiguration() throws Exception {
        Container container = new Container(context, "scloud/context.json");
        container.setup("scloud/policy.json");
        for (String asset : new String[] {"scloud/service_noname.json", "scloud/service_notbusiness.json",
                "scloud/service_noclass.json"}) {
            try {
                // Each broken asset must throw CONFIGURATION_FAILED; fail(asset) and the assertion
                // message name the asset that broke the rule.
                container.addService(asset, null);
                fail(asset);
            } catch (SamsungCloudException e) {
                assertEquals(asset, SamsungCloudException.Code.CONFIGURATION_FAILED, e.getType());
            }
        }
    }
}
