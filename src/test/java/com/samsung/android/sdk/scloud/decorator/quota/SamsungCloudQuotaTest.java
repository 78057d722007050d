/*
 * Checks the quota usage report. Files are uploaded through object storage into one user's
 * containers, then a quota client built without a cid reads the totals and per-container sizes.
 * File sizes are picked so the sums can be checked by hand.
 */
package com.samsung.android.sdk.scloud.decorator.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.decorator.objectstorage.SamsungCloudObjectStorage;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cloudstub.CloudStubRule;
import cloudstub.QuotaStub;

@RunWith(RobolectricTestRunner.class)
public class SamsungCloudQuotaTest {

    @Rule
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private static ApiClient apiClient(String uid, String cid) {
        ApiClient apiClient = new ApiClient();
        apiClient.accessToken = "token1";
        apiClient.uid = uid;
        apiClient.cid = cid;
        return apiClient;
    }

    /**
     * A null cid asks for the user's usage across all containers.
     */
    private static QuotaInfo usage(String uid) throws Exception {
        return new SamsungCloudQuota(RuntimeEnvironment.getApplication(), "app1", "App", "US",
                apiClient(uid, null)).usage.getQuotaInfo();
    }

    /**
     * Writes size zero bytes to a file named by cid plus name, so equal names in two containers
     * still get separate temporary files, then uploads it as user1 into that container.
     */
    private void upload(String cid, String name, int size) throws Exception {
        File file = temp.newFile(cid + name);
        Files.write(file.toPath(), new byte[size]);
        new SamsungCloudObjectStorage(RuntimeEnvironment.getApplication(), "app1", "App", "US",
                apiClient("user1", cid)).upload(file.getPath(), name);
    }

    @Test
    public void usageHasTheTotalsAndTheSizeOfEachContainer() throws Exception {
        upload("cidA", "a.bin", 100);
        upload("cidA", "b.bin", 50);
        upload("cidB", "c.bin", 7);

        // Files of 100, 50 and 7 bytes give a count of 3 and a total of 157; cidA sums 100 + 50 =
        // 150, and there are two usage entries, one per container.
        QuotaInfo info = usage("user1");

        assertEquals(3, info.total_info.cnt);
        assertEquals(157, info.total_info.size);
        assertEquals(2, info.usage_info.length);
        assertEquals(150, info.getSizeOfCid("cidA"));
        assertEquals(7, info.getSizeOfCid("cidB"));
        assertEquals(QuotaStub.QUOTA_BYTES, info.quota_info.size);
    }

    @Test
    public void aContainerWithoutUsageOrWithoutAnIdFails() throws Exception {
        upload("cidA", "a.bin", 100);
        // user2 uploaded nothing, so its total is 0 and even cidA, used by user1, fails with
        // NOT_SUPPORT_CID, while an empty cid fails with 999000021.
        QuotaInfo info = usage("user2");

        assertEquals(0, info.total_info.size);
        for (String cid : new String[] {"cidA", ""}) {
            try {
                info.getSizeOfCid(cid);
                fail();
            } catch (SamsungCloudException e) {
                assertEquals(cid.isEmpty() ? 999000021L : SamsungCloudException.Code.NOT_SUPPORT_CID, e.getType());
            }
        }
    }
}
