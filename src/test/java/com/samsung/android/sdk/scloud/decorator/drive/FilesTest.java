/*
 * Exercises the drive file API end to end against the server behind the cloud rule: listing and
 * paging, creating folders and files, chunked and resumable upload, replacing content, resumed
 * download, metadata changes and search. Each test builds its tree under `root` with the inherited
 * `upload`, `local`, `names` and `read` helpers. It then checks both the objects returned and what
 * a fresh listing or download shows. Several tests first set fields on `stub` (page size, chunk
 * size, capacity, an interrupt offset), so those settings must come before the calls they shape.
 * Some tests reuse an object from before an update to check that it is refused.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.samsung.android.sdk.scloud.decorator.ResumableTicket;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.ProgressListener;
import com.samsung.android.sdk.scloud.listeners.ResumableTicketListener;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloudstub.DriveStub;

public class FilesTest extends DriveTestBase {

    @Test
    public void listsChildrenAllFilesAndPages() throws Exception {
        // With pages of two, the three files under docs span two pages (2 + 1), and the whole
        // drive's four entries need two pages too, so every listing below crosses a page boundary.
        stub.pageSize = 2;
        DriveFile docs = drive.files.createFolder("docs", root);
        for (String name : new String[] {"b.txt", "a.txt", "c.txt"}) {
            upload(docs, name, name);
        }

        // listChildren joins every page and keeps upload order b, a, c rather than sorting by
        // name; the overload with "name", "desc" sorts instead, giving c, b, a.
        assertEquals(Arrays.asList("b.txt", "a.txt", "c.txt"), names(drive.files.listChildren(docs)));
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), names(drive.files.listChildren(docs, "name", "desc")));
        // listChildrenWithoutPaging hands back only the first page; the caller moves on with
        // next() until hasNext() turns false.
        DriveFileList page = drive.files.listChildrenWithoutPaging(docs);
        assertEquals(Arrays.asList("b.txt", "a.txt"), names(page));
        assertTrue(page.hasNext());
        page = page.next();
        assertEquals(Collections.singletonList("c.txt"), names(page));
        assertFalse(page.hasNext());

        // list() spans the whole drive, so the docs folder comes first, ahead of the files created
        // inside it.
        assertEquals(Arrays.asList("docs", "b.txt", "a.txt", "c.txt"), names(drive.files.list()));
        // A limit of 3 overrides the page size of 2 for this listing: the first page holds three
        // of the four entries and next() gives the last one.
        page = drive.files.listWithLimit(3);
        assertEquals(Arrays.asList("docs", "b.txt", "a.txt"), names(page));
        assertEquals(Collections.singletonList("c.txt"), names(page.next()));
    }

    @Test
    public void createsFoldersAndFilesFromAKnownHash() throws Exception {
        // The third argument sets the folder's tags at creation, read back below as photos.tags.
        DriveFile photos = drive.files.createFolder("photos", root, Arrays.asList("x", "y"));
        DriveFile inner = drive.files.createFolder("inner", photos);
        DriveFile source = upload(root, "s.txt", "same bytes");
        // createFile makes a new entry from an existing file rather than from local bytes, so the
        // copy shares the source's hash and its size of 10, the byte length of "same bytes".
        DriveFile copy = drive.files.createFile("copy.txt", source, photos);

        assertTrue(photos.isFolder());
        assertEquals(Arrays.asList("x", "y"), photos.tags);
        assertEquals(photos.fileId, inner.parent);
        assertEquals(source.hash, copy.hash);
        assertEquals(Long.valueOf(10), copy.size);
        // Children of photos come back in creation order, with folder and file mixed.
        assertEquals(Arrays.asList("inner", "copy.txt"), names(drive.files.listChildren(photos)));
    }

    @Test
    public void uploadsInChunksAndResumesFromATicket() throws Exception {
        // Chunks of 4 bytes split the 12-byte "hello world!" into three sends; the listener must
        // always see a total of 12, and its last report must be 12.
        stub.uploadChunk = 4;
        final List<Long> progress = new ArrayList<>();
        DriveFile first = drive.files.upload(root, local("one.txt", "hello world!").getPath(), new ProgressListener() {
            @Override
            public void onProgress(long soFar, long total) {
                progress.add(soFar);
                assertEquals(12, total);
            }
        });
        assertEquals("one.txt", first.name);
        assertEquals(Long.valueOf(12), first.size);
        assertEquals(Long.valueOf(12), progress.get(progress.size() - 1));

        // The server breaks off the next upload at byte 5 of the 14-byte "resumed upload", after
        // the ticket listener has been given a ticket; the failure's type is 503000000 plus the
        // interrupt rcode.
        stub.interruptUploadAt(5);
        final ResumableTicket[] ticket = new ResumableTicket[1];
        File local = local("two.txt", "resumed upload");
        try {
            // Only the ticket listener is set; the other listener slots of this overload are left
            // null.
            drive.files.upload(root, local.getPath(), null, null, null, new ResumableTicketListener() {
                @Override
                public void onResponse(ResumableTicket resumableTicket) {
                    ticket[0] = resumableTicket;
                }
            }, null, null);
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(503000000L + DriveStub.RCODE_INTERRUPTED, e.getType());
        }
        // The ticket carries the local path, so the resuming call below passes no path of its own.
        assertEquals(local.getPath(), ticket[0].localFilePath);

        // Resuming from the ticket finishes the interrupted upload. Downloading it back yields
        // "resumed upload", so both parts are joined in order, and root then lists only one.txt
        // and two.txt with no partial entry.
        DriveFile second = drive.files.upload(root, ticket[0], null, null, null);
        drive.files.download(second, temp.getRoot().getPath(), "two.back");
        assertEquals("resumed upload", read(new File(temp.getRoot(), "two.back")));
        assertEquals(Arrays.asList("one.txt", "two.txt"), names(drive.files.listChildren(root)));
    }

    @Test
    public void uploadOfStoredContentSendsNoBytes() throws Exception {
        // The first upload stores the 5 bytes of "twice"; b.txt has the same content.
        upload(root, "a.txt", "twice");
        final long[] progress = new long[2];
        DriveFile again = drive.files.upload(root, local("b.txt", "twice").getPath(), new ProgressListener() {
            @Override
            public void onProgress(long soFar, long total) {
                progress[0] = soFar;
                progress[1] = total;
            }
        });

        assertEquals("b.txt", again.name);
        // Progress still reports 5 of 5 for the second upload, yet only one PUT reaches the server
        // across both uploads, so content already stored is matched and its bytes are not sent
        // again.
        assertEquals(5, progress[0]);
        assertEquals(5, progress[1]);
        assertEquals(1, cloud.server().requests().stream().filter(r -> r.startsWith("PUT")).count());
    }

    @Test
    public void uploadBeyondTheFreeSpaceIsRefusedBeforeItsBytes() throws Exception {
        // A capacity of 10 bytes is below the 19 bytes of "more than ten bytes", so the upload is
        // refused with QUOTA_FAIL and, as the empty listing shows, no entry is left behind.
        stub.capacity = 10;
        try {
            upload(root, "big.txt", "more than ten bytes");
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(SamsungCloudException.Code.QUOTA_FAIL, e.getType());
        }
        assertTrue(drive.files.listChildren(root).getItems().isEmpty());
    }

    @Test
    public void replacesTheContentOfAFile() throws Exception {
        DriveFile a = upload(root, "a.txt", "one");

        // updateFile replaces the bytes of the same entry and returns a new object with the new
        // hash and a size of 5 for "three".
        DriveFile newA = drive.files.updateFile(a, local("new-a", "three").getPath());

        assertNotEquals(a.hash, newA.hash);
        assertEquals(Long.valueOf(5), newA.size);
        drive.files.download(newA, temp.getRoot().getPath(), "a.back");
        assertEquals("three", read(new File(temp.getRoot(), "a.back")));

        // `a` still holds the state from before the update, so the server refuses it with
        // REQUESTS_CONFLICT and the content downloaded afterwards is unchanged.
        try {
            drive.files.updateFile(a, local("stale-a", "lost").getPath());
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(SamsungCloudException.Code.REQUESTS_CONFLICT, e.getType());
        }
        drive.files.download(newA, temp.getRoot().getPath(), "a.back");
        assertEquals("three", read(new File(temp.getRoot(), "a.back")));
    }

    @Test
    public void downloadsResumesAndGivesTheUrlAndThumbnail() throws Exception {
        DriveFile digits = upload(root, "digits.bin", "0123456789");
        DriveFile letters = upload(root, "letters.bin", "abcdef");
        DriveFile empty = upload(root, "empty.bin", "");
        String dir = temp.newFolder("down").getPath();

        drive.files.download(digits, dir, "digits.bin");
        // part.bin already holds the first 4 bytes; downloading from offset 4L appends the
        // remaining six, giving 0123456789.
        local("down/part.bin", "0123");
        drive.files.download(digits, dir, "part.bin", 4L, null, null);
        // The thumbnail request with size "320" writes the bytes checked below as abcdef.
        drive.files.downloadThumbnail(letters, dir, "thumb.bin", "320");
        // A longer local letters.bin must be fully replaced by the 6-byte download, not just
        // overwritten in its first bytes.
        local("down/letters.bin", "an older and longer local file");
        drive.files.download(letters, dir, "letters.bin");
        // An empty remote file still produces an empty local file.
        drive.files.download(empty, dir, "empty.bin");

        assertEquals("0123456789", read(new File(dir, "digits.bin")));
        assertEquals("", read(new File(dir, "empty.bin")));
        assertEquals("0123456789", read(new File(dir, "part.bin")));
        assertEquals("abcdef", read(new File(dir, "thumb.bin")));
        assertEquals("abcdef", read(new File(dir, "letters.bin")));
        // The download URL is the server base URL plus /drive/v1/files/, the file id and /binary;
        // a null second argument is accepted.
        assertEquals(cloud.server().baseUrl() + "/drive/v1/files/" + letters.fileId + "/binary",
                drive.files.getDownloadUrl(letters, null));
    }

    @Test
    public void givesTheMetadataOfAFile() throws Exception {
        DriveFile folder = drive.files.createFolder("f", root);
        DriveFile file = upload(folder, "a.txt", "abc");

        // getMeta fetches the file again and returns its parent folder id, hash and size, which is
        // 3 for "abc".
        DriveFile fileMeta = drive.files.getMeta(file);

        assertEquals("a.txt", fileMeta.name);
        assertEquals(folder.fileId, fileMeta.parent);
        assertEquals(file.hash, fileMeta.hash);
        assertEquals(Long.valueOf(3), fileMeta.size);
    }

    @Test
    public void renamesMovesTagsAndFavoritesButRefusesAStaleToken() throws Exception {
        DriveFile dst = drive.files.createFolder("dst", root);
        DriveFile a = upload(root, "a.txt", "a");
        DriveFile b = upload(root, "b.txt", "b");

        // Each call returns the updated file, and the next call is given that returned object, not
        // the original.
        DriveFile renamed = drive.files.rename(a, "a2.txt");
        DriveFile moved = drive.files.move(b, dst);
        DriveFile tagged = drive.files.updateTags(renamed, Arrays.asList("t1", "t2"));
        DriveFile favorite = drive.files.updateFavorite(moved, true);

        assertEquals("a2.txt", renamed.name);
        assertEquals(dst.fileId, moved.parent);
        assertEquals(Arrays.asList("t1", "t2"), tagged.tags);
        assertTrue(favorite.favorite);
        assertEquals(Collections.singletonList("b.txt"), names(drive.files.listChildren(dst)));
        // `a` is the object from before the rename, so renaming with it again fails with
        // REQUESTS_CONFLICT; getMeta(a) still works and shows that the earlier rename was kept.
        try {
            drive.files.rename(a, "stale.txt");
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(SamsungCloudException.Code.REQUESTS_CONFLICT, e.getType());
        }
        assertEquals("a2.txt", drive.files.getMeta(a).name);
    }

    @Test
    public void searchesByNameAndByCategory() throws Exception {
        upload(root, "cat.jpg", "1");
        upload(root, "Catalog.txt", "2");
        upload(root, "dog.jpg", "3");

        // The name search for "cat" ignores case, so it finds Catalog.txt as well as cat.jpg but
        // not dog.jpg; the image category picks both .jpg files and skips the text file.
        assertEquals(Arrays.asList("cat.jpg", "Catalog.txt"), names(drive.files.searchName("cat")));
        assertEquals(Arrays.asList("cat.jpg", "dog.jpg"), names(drive.files.searchCategory("image")));
    }
}
