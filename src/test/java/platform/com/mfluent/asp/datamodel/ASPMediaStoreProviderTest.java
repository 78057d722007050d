/*
 * Exercises the media store content provider through the ContentResolver. The tests cover device
 * and file rows, batches, MIME and stream types, file reads, image and video thumbnails, the local
 * file browser, the storage provider table, locale changes and refused URIs. Static helpers insert
 * devices and files and read a column, and ProviderCallsTest reuses them. Device id 0 is used for
 * this device's local files, while other ids come from inserted device rows. Change notifications
 * are checked with latches and by advancing the main looper's clock, because the provider holds
 * them back.
 */
package platform.com.mfluent.asp.datamodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.samsung.android.sdk.slinkcloud.CloudGatewayDeviceTransportType;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.Device;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.FileBrowser.FileList2;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.Files;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.Images;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.Trash;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.Video;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ASPMediaStoreProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    // the provider's database outlives one test
    @Before
    public void emptyTables() {
        // Both tables are cleared so that counts in each test see only its own rows.
        resolver.delete(Device.CONTENT_URI, null, null);
        resolver.delete(Files.CONTENT_URI, null, null);
    }

    static long insertDevice(ContentResolver resolver, String name, String webStorageType) {
        ContentValues values = new ContentValues();
        values.put(Device.ALIAS_NAME, name);
        // Marks the row as web storage, and WEB_STORAGE_TYPE then names which storage, such as
        // googledrive.
        CloudGatewayDeviceTransportType.WEB_STORAGE.toContentValues(values);
        values.put(Device.WEB_STORAGE_TYPE, webStorageType);
        // The returned URI ends in the new row id.
        return ContentUris.parseId(resolver.insert(Device.CONTENT_URI, values));
    }

    static long insertFile(ContentResolver resolver, long deviceId, File file, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(Files.FileColumns.DEVICE_ID, deviceId);
        values.put(Files.FileColumns.DATA, file.getAbsolutePath());
        values.put(Files.FileColumns.DISPLAY_NAME, file.getName());
        values.put(Files.FileColumns.MIME_TYPE, mimeType);
        return ContentUris.parseId(resolver.insert(Files.CONTENT_URI, values));
    }

    /**
     * Consumes and closes the cursor, returning the value of one column from each row as strings,
     * in cursor order.
     */
    static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }

    private List<String> names(Uri uri) {
        // Ordered by _id, so names come back in insertion order.
        return column(resolver.query(uri, null, null, null, "_id"), Device.ALIAS_NAME);
    }

    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private CountDownLatch observe(Uri uri, int changes) {
        CountDownLatch latch = new CountDownLatch(changes);
        // Passing true also counts changes notified for URIs below the given one, and each
        // onChange takes one off the latch.
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                latch.countDown();
            }
        });
        return latch;
    }

    // notifications go out at most once a second per URI, on the provider's clock
    static boolean notified(CountDownLatch latch) throws InterruptedException {
        // Idling the main looper for two seconds moves the clock past the one-second window so
        // that held notifications go out; the wait then allows up to five seconds of real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return latch.await(5, TimeUnit.SECONDS);
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing folders so that files under the files dir or external storage can be
        // written.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(Uri uri) throws Exception {
        try (InputStream in = resolver.openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // a row of this device for the file, of the picture's size
    private long insertMedia(File file, int mediaType, Bitmap picture) {
        ContentValues values = new ContentValues();
        values.put(Files.FileColumns.DEVICE_ID, 0);
        values.put(Files.FileColumns.DATA, file.getAbsolutePath());
        values.put(Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(Files.FileColumns.WIDTH, picture.getWidth());
        values.put(Files.FileColumns.HEIGHT, picture.getHeight());
        return ContentUris.parseId(resolver.insert(Files.CONTENT_URI, values));
    }

    /**
     * Writes a width-by-height PNG to the files dir and records those sizes in the row.
     */
    private long insertImage(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return insertMedia(file, Files.FileColumns.MEDIA_TYPE_IMAGE, picture);
    }

    private Bitmap thumbnail(long id, int size) {
        // Asks for a thumbnail no larger than size by size.
        return Images.Thumbnails.getThumbnail(resolver, id, 0, size, size, false, false, new BitmapFactory.Options());
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Compared as one "WxH" string so that a failure shows both sizes.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void devicesAreInsertedQueriedUpdatedAndDeletedWithTheirFiles() throws Exception {
        // Registered before the inserts, and one change is enough because two device inserts
        // within a second may arrive as a single notification.
        CountDownLatch inserted = observe(Device.CONTENT_URI, 1);
        long drive = insertDevice(resolver, "Drive", "samsungdrive");
        long photos = insertDevice(resolver, "Photos", "googledrive");
        assertTrue(notified(inserted));
        // Expects three more notifications on or below the device URI from the changes that
        // follow.
        CountDownLatch changes = observe(Device.CONTENT_URI, 3);
        insertFile(resolver, photos, new File("/photos/a.jpg"), "image/jpeg");
        insertFile(resolver, photos, new File("/photos/b.jpg"), "image/jpeg");

        assertEquals(Arrays.asList("Drive", "Photos"), names(Device.CONTENT_URI));
        // An entry URI selects only its own row.
        assertEquals(Arrays.asList("Photos"), names(Device.getDeviceEntryUri(photos)));

        ContentValues rename = new ContentValues();
        rename.put(Device.ALIAS_NAME, "Pictures");
        assertEquals(1, resolver.update(Device.getDeviceEntryUri(photos), rename, null, null));
        assertEquals(1, resolver.delete(Device.getDeviceEntryUri(drive), null, null));
        assertEquals(Arrays.asList("Pictures"), names(Device.CONTENT_URI));

        // Both files belong to photos, and deleting that device also removes them, as the count of
        // 0 shows.
        assertEquals(2, count(Files.getContentUriForDevice((int) photos)));
        assertEquals(1, resolver.delete(Device.getDeviceEntryUri(photos), null, null));
        assertEquals(0, count(Files.getContentUriForDevice((int) photos)));
        assertTrue(notified(changes));
    }

    @Test
    public void localFilesAreInsertedQueriedUpdatedAndDeleted() {
        long drive = insertDevice(resolver, "Drive", "samsungdrive");
        // Device 0 gets three local files and drive gets one, so there are 4 rows in all and 3 for
        // device 0.
        long a = insertFile(resolver, 0, new File("/sdcard/a.jpg"), "image/jpeg");
        insertFile(resolver, 0, new File("/sdcard/b.jpg"), "image/jpeg");
        insertFile(resolver, 0, new File("/sdcard/c.txt"), "text/plain");
        insertFile(resolver, drive, new File("/d.jpg"), "image/jpeg");

        assertEquals(4, count(Files.CONTENT_URI));
        assertEquals(3, count(Files.getContentUriForDevice(0)));

        ContentValues png = new ContentValues();
        png.put(Files.FileColumns.MIME_TYPE, "image/png");
        // Only the two JPEGs of device 0 match, while d.jpg on drive is outside the device URI and
        // keeps its type.
        assertEquals(2, resolver.update(Files.getContentUriForDevice(0), png, "mime_type=?", new String[] {"image/jpeg"}));
        assertEquals(1, resolver.delete(Files.getEntryUri(a), null, null));
        // After a is deleted, b now counts as PNG and c is text, so both pass the not-JPEG filter.
        assertEquals(Arrays.asList("b.jpg", "c.txt"), column(resolver.query(Files.getContentUriForDevice(0), null,
                "mime_type<>?", new String[] {"image/jpeg"}, "_id"), Files.FileColumns.DISPLAY_NAME));
    }

    @Test
    public void aBatchIsAppliedInOneTransactionAllOrNothing() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(Device.CONTENT_URI).withValue(Device.ALIAS_NAME, "Drive").build());
        for (String name : new String[] {"a.txt", "b.txt"}) {
            // Each file takes its DEVICE_ID from the id of result 0, the device inserted earlier
            // in the same batch.
            batch.add(ContentProviderOperation.newInsert(Files.CONTENT_URI).withValueBackReference(Files.FileColumns.DEVICE_ID, 0)
                    .withValue(Files.FileColumns.DISPLAY_NAME, name).build());
        }
        // Fails the batch unless the file table holds exactly these 2 rows.
        batch.add(ContentProviderOperation.newAssertQuery(Files.CONTENT_URI).withExpectedCount(2).build());
        ContentProviderResult[] results = resolver.applyBatch(CloudGatewayMediaStore.AUTHORITY, batch);
        assertEquals(2, count(Files.getContentUriForDevice((int) ContentUris.parseId(results[0].uri))));

        ArrayList<ContentProviderOperation> failing = new ArrayList<>();
        failing.add(ContentProviderOperation.newInsert(Files.CONTENT_URI).withValue(Files.FileColumns.DISPLAY_NAME, "c.txt").build());
        // The unknown column makes this insert fail after c.txt was inserted, and the count of 2
        // afterwards shows that c.txt was rolled back.
        failing.add(ContentProviderOperation.newInsert(Files.CONTENT_URI).withValue("no_such_column", 1).build());
        assertThrows(OperationApplicationException.class, () -> resolver.applyBatch(CloudGatewayMediaStore.AUTHORITY, failing));
        assertEquals(2, count(Files.CONTENT_URI));
    }

    @Test
    public void localEntriesHaveTypesAndStreamsAndOpenReadOnly() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        long photo = insertFile(resolver, 0, write(new File(dir, "photo.jpg"), "jpeg bytes"), "image/jpeg");
        long note = insertFile(resolver, 0, write(new File(dir, "note.txt"), "text bytes"), "text/plain");

        assertEquals(Device.CONTENT_TYPE, resolver.getType(Device.CONTENT_URI));
        assertEquals(Files.CONTENT_TYPE, resolver.getType(Files.CONTENT_URI));
        assertEquals(Files.ENTRY_CONTENT_TYPE, resolver.getType(Files.getEntryUri(photo)));
        assertArrayEquals(new String[] {"image/jpeg"}, resolver.getStreamTypes(Files.getEntryUri(photo), "image/*"));
        assertArrayEquals(new String[0], resolver.getStreamTypes(Files.getEntryUri(note), "image/*"));

        assertEquals("jpeg bytes", read(Files.getEntryUri(photo)));
        assertEquals("text bytes", read(Files.getEntryUri(note)));
        // The image/device/<id>/entry/<id> path reaches the same file as the Files entry URI.
        assertEquals("jpeg bytes", read(CloudGatewayMediaStore.buildContentUri("image/device/0/entry/" + photo)));
        // Entries open read-only, so asking for write mode is refused.
        assertThrows(IllegalArgumentException.class, () -> resolver.openFileDescriptor(Files.getEntryUri(note), "w"));
    }

    @Test
    public void imageThumbnailsAreTheImagesNoLargerThanAsked() throws Exception {
        long small = insertImage("small.png", 40, 30);
        long large = insertImage("large.png", 128, 96);

        // FULL_WIDTH reports the stored width of the image, 128, not the width of a thumbnail.
        assertEquals(Arrays.asList("128"), column(resolver.query(Images.Thumbnails.getEntryUri(large),
                new String[] {Images.Thumbnails.FULL_WIDTH}, null, null, null), Images.Thumbnails.FULL_WIDTH));
        // At 40x30 the small image already fits in 64 and is returned unscaled, while 128x96 is
        // halved to 64x48, keeping its 4:3 shape.
        assertSize(40, 30, thumbnail(small, 64));
        assertSize(64, 48, thumbnail(large, 64));
    }

    @Test
    public void aVideoThumbnailIsAFrameOfTheVideo() throws Exception {
        File video = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"), "video bytes");
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // The shadow retriever serves this 32x24 bitmap as the frame at time 0 for the path, so
        // the file's text need not be real video.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, frame);
        long id = insertMedia(video, Files.FileColumns.MEDIA_TYPE_VIDEO, frame);

        try (InputStream in = Video.Thumbnails.openThumbnailInputStream(resolver, id, 0, 64, 64, false, false)) {
            // The frame comes back at its own size, not enlarged to 64.
            assertSize(32, 24, BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void aThumbnailOfNoRowIsNull() {
        // Tables are emptied before each test, so no row has id 12345.
        assertNull(thumbnail(12345, 64));
    }

    @Test
    public void theFileBrowserListsALocalFolder() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        write(new File(docs, "a.txt"), "aa");
        write(new File(docs, "b.pdf"), "bbb");

        // Lists the root of device 0, the external storage, filtered to the Docs entry, which must
        // be a folder.
        Cursor root = resolver.query(FileList2.getDefaultFileListUri(0), null, FileList2.DISPLAY_NAME + "=?",
                new String[] {"Docs"}, null);
        assertEquals(Arrays.asList(CloudGatewayMediaStore.FileBrowser.MIME_TYPE_DIR), column(root, FileList2.MIME_TYPE));

        String[] projection = {FileList2.DISPLAY_NAME, FileList2.MIME_TYPE, FileList2.SIZE};
        // Sorting by size descending puts b.pdf, at 3 bytes, ahead of a.txt, at 2 bytes.
        Cursor children = resolver.query(FileList2.getFileListUri(0, docs.getAbsolutePath()), projection, null, null,
                FileList2.SIZE + " DESC");
        assertEquals(Arrays.asList("b.pdf", "a.txt"), column(children, FileList2.DISPLAY_NAME));
        children = resolver.query(FileList2.getFileListUri(0, docs.getAbsolutePath()), projection, null, null, null);
        // Without a sort order the listing gives a.txt first, and the MIME types follow the file
        // extensions, since none was stored.
        assertEquals(Arrays.asList("text/plain", "application/pdf"), column(children, FileList2.MIME_TYPE));

        // Nothing was deleted, so the trash of device 0 lists no rows.
        assertEquals(0, count(Trash.getTrashListUri(0)));
    }

    @Test
    public void theStorageProviderTableListsTheStorageTypes() {
        Uri all = CloudGatewayMediaStore.buildContentUri("storageProvider/googledrive");
        // The last path segment selects the storage type, and a type with no entry gives no rows.
        assertEquals(Arrays.asList("googledrive"), column(resolver.query(all, null, null, null, null), "storage_type"));
        assertEquals(0, count(CloudGatewayMediaStore.buildContentUri("storageProvider/other")));
        // The selection is applied too, and no row has a negative _id.
        assertEquals(0, resolver.query(all, null, "_id<0", null, null).getCount());
    }

    @Test
    public void aDeviceUnknownOrWithoutCloudStorageHasNoFilesToQueryOrOpen() throws Exception {
        // No device 12345 exists, so the cloud file query gives no cursor at all.
        assertNull(resolver.query(CloudGatewayMediaStore.CloudFiles.getCloudFileUri(12345), null, null, null, null));
        long drive = insertDevice(resolver, "Drive", "samsungdrive");
        // A samsungdrive device row on its own gives no file to open, so the stream is null.
        assertNull(resolver.openInputStream(CloudGatewayMediaStore.buildContentUri("files/device/" + drive + "/entry/1")));
    }

    @Test
    public void aLocaleChangeResetsTheDatabaseLocaleAndNotifies() throws Exception {
        CountDownLatch change = observe(CloudGatewayMediaStore.buildContentUri(""), 1);
        // Idling the main looper delivers the broadcast before the notification wait starts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified(change));
        // The database still accepts inserts after the reset.
        insertDevice(resolver, "Drive", "samsungdrive");
        assertEquals(1, count(Device.CONTENT_URI));
    }

    @Test
    public void anUnknownUriIsRefused() {
        // device/other/1 matches no route, so query, update and delete each throw.
        Uri unknown = CloudGatewayMediaStore.buildContentUri("device/other/1");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
