/*
 * Checks account-level behaviour of the drive client: loading extra MIME types, swapping the API
 * client, closing, and argument checks that fail before any request is sent. Each failure is
 * checked with assertFails against the exception type.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

public class SamsungCloudDriveTest extends DriveTestBase {

    /**
     * Takes a Callable so calls that return a value can be passed straight as lambdas; void calls
     * wrap themselves and return null.
     */
    private static void assertFails(long code, Callable<?> call) throws Exception {
        try {
            call.call();
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(code, e.getType());
        }
    }

    @Test
    public void switchesAccountLoadsMimeTypesAndCloses() throws Exception {
        // After the JSON asset is loaded, the .zzq extension maps to its listed type, while an
        // unlisted extension falls back to application/octet-stream.
        drive.loadEnhancedMimeType(context, "scloud/mimetypes.json");
        assertEquals("application/x-zzq", upload(root, "a.zzq", "1").mimeType);
        assertEquals("application/octet-stream", upload(root, "b.zzn", "2").mimeType);

        // Switching to user2's client shows that account's empty root; a client with an empty
        // access token is refused with 999000022.
        drive.setApiClient(apiClient("token2", "user2"));
        assertTrue(drive.files.listChildren(root).getItems().isEmpty());
        upload(root, "c.txt", "3");
        assertEquals(Collections.singletonList("c.txt"), names(drive.files.listChildren(root)));
        assertFails(999000022L, () -> {
            drive.setApiClient(apiClient("", "user3"));
            return null;
        });

        // Once closed, the same drive object fails a later listing with NETWORK_IS_CLOSED.
        drive.close();
        assertFails(SamsungCloudException.Code.NETWORK_IS_CLOSED, () -> drive.files.listChildren(root));
    }

    @Test
    public void emptyOrInvalidArgumentsFailBeforeAnyRequest() throws Exception {
        final DriveFile noId = new DriveFile();
        noId.type = DriveFile.FOLDER;
        final DriveFile file = new DriveFile();
        file.fileId = "F1";
        file.type = DriveFile.FILE;
        file.size = 10L;
        // The request count taken here is compared after the checks, proving that none of the
        // failures reached the server: a folder without an id, an empty name, eleven tags, a
        // missing download directory, an empty change token and a "COPY" batch.
        int sent = cloud.server().requests().size();

        assertFails(999000021L, () -> drive.files.listChildren(noId));
        assertFails(999000021L, () -> drive.files.createFolder("", root));
        assertFails(999000021L, () -> drive.files.updateTags(file, Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11")));
        assertFails(400108305L, () -> {
            drive.files.download(file, "/no/such/dir", "x");
            return null;
        });
        assertFails(999000021L, () -> drive.changes.list(""));
        assertFails(999000007L, () -> drive.batch.create("COPY"));
        assertEquals(sent, cloud.server().requests().size());
    }
}
