/*
 * Walks files through the trash: delete moves a file there, deletePermanently bypasses it, and the
 * trash can restore an entry, remove it for good or be emptied. Listings of the trash and of root
 * are checked after each step.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class TrashTest extends DriveTestBase {

    @Test
    public void deletesToTheTrashAndFromItRestoresAndEmpties() throws Exception {
        DriveFile a = upload(root, "a.txt", "a");
        DriveFile b = upload(root, "b.txt", "b");
        DriveFile c = upload(root, "c.txt", "c");
        DriveFile d = upload(root, "d.txt", "d");

        assertTrue(drive.files.delete(a).trashed);
        assertTrue(drive.files.delete(b).trashed);
        // c is removed for good at once, so the trash lists only a and b.
        assertTrue(drive.files.deletePermanently(c).permanentlyDeleted);
        DriveFileList trash = drive.trash.list();
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(trash));

        assertFalse(drive.trash.restore(trash.getItems().get(0)).trashed);
        assertTrue(drive.trash.delete(trash.getItems().get(1)).permanentlyDeleted);
        assertEquals(Arrays.asList("a.txt", "d.txt"), names(drive.files.listChildren(root)));
        assertTrue(drive.trash.listWithoutPaging().getItems().isEmpty());

        // The current copy from getMeta is deleted, not the object returned before a was trashed
        // and restored.
        drive.files.delete(drive.files.getMeta(a));
        drive.files.delete(d);
        assertEquals(2, drive.trash.list().getItems().size());
        assertTrue(drive.trash.empty());
        assertTrue(drive.trash.list().getItems().isEmpty());
        assertEquals(Collections.emptyList(), names(drive.files.listChildren(root)));
    }
}
