package com.samsung.android.sdk.scloud.decorator.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Checks that drive.changes.list, given a change point taken earlier, reports each file touched
 * after that point once and in its latest state. It also checks that the change point handed back
 * has nothing after it.
 */
public class ChangesTest extends DriveTestBase {

    @Test
    public void listsWhatWasAddedRenamedAndDeletedSinceAChangePoint() throws Exception {
        // Even with pages of one item, the single list call below returns all three changes.
        stub.pageSize = 1;
        upload(root, "before.txt", "0");
        String changePoint = drive.changes.getChangePoint();
        DriveFile x = upload(root, "x.txt", "x");
        DriveFile y = upload(root, "y.txt", "y");
        drive.files.createFolder("new", root);
        drive.files.rename(x, "x2.txt");
        drive.files.deletePermanently(y);

        DriveFileList changes = drive.changes.list(changePoint);

        List<DriveFile> items = changes.getItems();
        // before.txt predates the change point; x appears once under its new name, and y is still
        // listed but marked permanently deleted.
        assertEquals(Arrays.asList("new", "x2.txt", "y.txt"), names(changes));
        assertFalse(items.get(1).permanentlyDeleted);
        assertTrue(items.get(2).permanentlyDeleted);
        assertTrue(drive.changes.list(changes.getNextChangePoint()).getItems().isEmpty());
    }
}
