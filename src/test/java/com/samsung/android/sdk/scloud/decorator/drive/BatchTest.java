/*
 * Checks drive.batch. Each test queues several BatchParams of one batch type, sends them, and
 * compares the answers in the order they arrive. run gives every param a listener that appends
 * either the response object or, on error, the error code to one shared list. Tests therefore tell
 * successes from refusals by the type found at each position. The drive, stub and root come from
 * DriveTestBase.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.drive.batch.BatchParam;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BatchTest extends DriveTestBase {

    /** Adds the params to a batch of that type, sends it until done and gives every answer in order. */
    private List<Object> run(String type, BatchParam... params) throws SamsungCloudException {
        // Shared by every listener of the batch, so the order follows the callbacks.
        final List<Object> answers = new ArrayList<>();
        BatchRequest batch = drive.batch.create(type);
        for (BatchParam param : params) {
            batch.add(param, new ResponseListener<Object>() {
                @Override
                public void onResponse(Object response) {
                    answers.add(response);
                }

                @Override
                public void onError(long errorCode, ContentValues errorItem) {
                    answers.add(errorCode);
                }
            });
        }
        // Each next() sends one request until hasNext turns false; one param can yield several
        // answers, as paged listing shows below.
        while (batch.hasNext()) {
            batch.next();
        }
        return answers;
    }

    @Test
    public void createsMovesFavoritesListsDeletesAndRestoresSeveralItems() throws Exception {
        // With pages of one item, LIST_CHILDREN answers once per page rather than once per folder.
        stub.pageSize = 1;
        DriveFile a = drive.files.createFolder("a", root);
        DriveFile b = drive.files.createFolder("b", root);
        DriveFile source = upload(root, "s.txt", "batch");

        List<Object> created = run(Batch.CREATE_FILE,
                new BatchParam().setFileName("c1.txt").setSourceDriveFile(source).setDestinationDriveFile(a).setTags(Collections.singletonList("t")),
                new BatchParam().setFileName("c2.txt").setSourceDriveFile(source).setDestinationDriveFile(a));
        DriveFile c1 = (DriveFile) created.get(0);
        DriveFile c2 = (DriveFile) created.get(1);
        assertEquals(Collections.singletonList("t"), c1.tags);
        // c2 was given no tags and comes back with an empty list, not null.
        assertEquals(Collections.emptyList(), c2.tags);

        List<Object> moved = run(Batch.MOVE, new BatchParam().setSourceDriveFile(c1).setDestinationDriveFile(b),
                new BatchParam().setSourceDriveFile(c2).setDestinationDriveFile(b));
        // The second answer is c2's new state, with b as its parent.
        assertEquals(b.fileId, ((DriveFile) moved.get(1)).parent);
        // the tokens of c1 and c2 are stale after the move
        List<Object> favorites = run(Batch.FAVORITE_IGNORE_CONFLICT,
                new BatchParam().setSourceDriveFile(c1).setFileName("c1.txt").setFavorite(true),
                new BatchParam().setSourceDriveFile(c2).setFavorite(true));
        // This batch type still applies both favorites despite the stale tokens.
        assertTrue(((DriveFile) favorites.get(0)).favorite && ((DriveFile) favorites.get(1)).favorite);

        List<Object> pages = run(Batch.LIST_CHILDREN, new BatchParam().setTargetDriveFile(a), new BatchParam().setTargetDriveFile(b));
        // a's empty listing gives one empty page, and b's two children give two pages of one,
        // making three answers.
        assertEquals(3, pages.size());
        assertTrue(((DriveFileList) pages.get(0)).getItems().isEmpty());
        assertEquals(Arrays.asList("c1.txt", "c2.txt"), Arrays.asList(names((DriveFileList) pages.get(1)).get(0), names((DriveFileList) pages.get(2)).get(0)));

        // The files answered by the favorite batch are used here, since they carry the current
        // state.
        List<Object> deleted = run(Batch.DELETE_TO_TRASH, new BatchParam().setTargetDriveFile((DriveFile) favorites.get(0)),
                new BatchParam().setTargetDriveFile((DriveFile) favorites.get(1)));
        assertTrue(((DriveFile) deleted.get(0)).trashed && ((DriveFile) deleted.get(1)).trashed);
        assertEquals(2, drive.trash.list().getItems().size());
        List<Object> restored = run(Batch.RESTORE, new BatchParam().setTargetDriveFile((DriveFile) deleted.get(0)),
                new BatchParam().setTargetDriveFile((DriveFile) deleted.get(1)));
        // Restoring clears trashed on both, and they reappear under b.
        assertFalse(((DriveFile) restored.get(0)).trashed || ((DriveFile) restored.get(1)).trashed);
        assertEquals(Arrays.asList("c1.txt", "c2.txt"), names(drive.files.listChildren(b)));
    }

    @Test
    public void aRefusedItemFailsAloneInItsBatch() throws Exception {
        DriveFile a = upload(root, "a.txt", "a");
        DriveFile b = upload(root, "b.txt", "b");
        // The rename leaves the DriveFile held in a stale, so permanently deleting it through that
        // object is refused.
        drive.files.rename(a, "a2.txt");

        List<Object> deleted = run(Batch.DELETE_PERMANENTLY, new BatchParam().setTargetDriveFile(a), new BatchParam().setTargetDriveFile(b));

        // The refusal arrives as an error code in a's slot while b's deletion still goes through,
        // so one refused item does not stop the batch.
        assertEquals(SamsungCloudException.Code.REQUESTS_CONFLICT, deleted.get(0));
        assertTrue(((DriveFile) deleted.get(1)).permanentlyDeleted);
        // Only the renamed a is left under root.
        assertEquals(Collections.singletonList("a2.txt"), names(drive.files.listChildren(root)));
    }
}
