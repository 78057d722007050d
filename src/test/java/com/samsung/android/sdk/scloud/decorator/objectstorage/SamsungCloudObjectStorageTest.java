/*
 * Tests the object-storage client, where files sit under a user and a container id (cid) and are
 * addressed by folder and name. One test takes files through upload, info, download, public
 * tokens, a link into another container and deletion. The other checks that malformed names,
 * missing or empty local files and incomplete link files fail before any request is sent. Clients
 * are built per cid by storage, all for the same user and token.
 */
package com.samsung.android.sdk.scloud.decorator.objectstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.util.FileUtil;
import com.samsung.android.sdk.scloud.util.HashUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cloudstub.CloudStubRule;
import cloudstub.ObjectStorageStub;

@RunWith(RobolectricTestRunner.class)
public class SamsungCloudObjectStorageTest {

    @Rule
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    /**
     * Every client shares token1 and user1 and differs only in cid, so two clients here see one
     * user's files in different containers.
     */
    static SamsungCloudObjectStorage storage(String cid) throws Exception {
        ApiClient apiClient = new ApiClient();
        apiClient.accessToken = "token1";
        apiClient.uid = "user1";
        apiClient.cid = cid;
        return new SamsungCloudObjectStorage(RuntimeEnvironment.getApplication(), "app1", "App", "US", apiClient);
    }

    /**
     * Writes UTF-8 text into a new temporary file; a name may be used once per test, since
     * TemporaryFolder.newFile throws for an existing name.
     */
    private File file(String name, String text) throws Exception {
        File file = temp.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void filesAreUploadedReadDownloadedSharedLinkedAndDeleted() throws Exception {
        SamsungCloudObjectStorage storage = storage("cidA");
        File a = file("a.txt", "hello");
        File b = file("b.bin", "0123456789");

        // The folder is given as "/docs/2024" here and as "docs/2024/" and "docs/2024" below, so
        // leading and trailing slashes all reach the same entry.
        ObjectStorageFile uploaded = storage.upload(a.getPath(), "/docs/2024", "a.txt");
        assertTrue(uploaded.getExpiryTime() > System.currentTimeMillis());
        // Without a folder the file sits at the top level, which getFileInfo reaches with a null
        // folder.
        storage.upload(b.getPath(), "b.bin");

        assertEquals(5, storage.getFileInfo("docs/2024/", "a.txt").getSize());
        ObjectStorageFile info = storage.getFileInfo(null, "b.bin");
        assertEquals(10, info.getSize());
        // The stored content type matches what FileUtil.getMimeType derives from the name.
        assertEquals(FileUtil.getMimeType("b.bin"), info.getContentType());

        File down = new File(temp.getRoot(), "down.txt");
        storage.download(down.getPath(), "docs/2024", "a.txt");
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(down.toPath()));

        // getToken issues a new public URL, different from the one given at upload.
        ObjectStorageFile token = storage.getToken("docs/2024", "a.txt");
        assertNotEquals(uploaded.getPublicUrl(), token.getPublicUrl());

        // The link file describes b.bin by size, SHA-256 hash and a checksum made from that hash
        // and the access token, and names cidB as target; linking it as shared/b.bin lets the cidB
        // client download b's bytes.
        LinkFile linkFile = new LinkFile();
        linkFile.targetCid = "cidB";
        linkFile.size = b.length();
        linkFile.hash = HashUtil.getFileSHA256(b);
        linkFile.checksum = HashUtil.makeChecksum(linkFile.hash, "token1");
        linkFile.contentType = "application/octet-stream";
        assertTrue(storage.link("shared", "b.bin", linkFile).getPublicUrl().startsWith(cloud.server().baseUrl()));
        storage("cidB").download(down.getPath(), "shared", "b.bin");
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(down.toPath()));

        storage.delete("docs/2024", "a.txt");
        storage.delete("b.bin");
        // The server's object-storage area no longer holds b.bin for user1 in cidA.
        assertNull(cloud.area(ObjectStorageStub.class).file("user1", "cidA", "b.bin"));
        try {
            storage.getFileInfo("docs/2024", "a.txt");
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(SamsungCloudException.Code.FILE_DOES_NOT_EXIST, e.getType());
        }
    }

    /**
     * Like Runnable but allowed to throw, so void calls that throw checked exceptions fit a
     * lambda.
     */
    private interface Call {
        void run() throws Exception;
    }

    private static void assertFails(long code, Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(code, e.getType());
        }
    }

    @Test
    public void badNamesLocalFilesAndLinkFilesFailBeforeAnyRequest() throws Exception {
        final SamsungCloudObjectStorage storage = storage("cidA");
        final File empty = temp.newFile("empty.txt");
        final LinkFile noTarget = new LinkFile();
        // Compared with the count at the end, this proves each failure below happened without a
        // request.
        int sent = cloud.server().requests().size();

        // An empty name, a name containing a slash and a folder with an empty segment all fail
        // with 999000021.
        assertFails(999000021L, () -> storage.getFileInfo("docs", ""));
        assertFails(999000021L, () -> storage.delete("docs", "a/b.txt"));
        assertFails(999000021L, () -> storage.getToken("docs//2024", "a.txt"));
        // An empty local file and a file that doesn't exist both fail with 999000031 before
        // upload.
        assertFails(999000031L, () -> storage.upload(empty.getPath(), "empty.txt"));
        assertFails(999000031L, () -> storage.upload(new File(temp.getRoot(), "none.txt").getPath(), "none.txt"));
        assertFails(999000021L, () -> storage.download("", "a.txt"));
        // A null link file and one without a target cid fail with the same code as bad names.
        assertFails(999000021L, () -> storage.link("docs", "a.txt", null));
        assertFails(999000021L, () -> storage.link("docs", "a.txt", noTarget));
        assertEquals(sent, cloud.server().requests().size());
    }
}
