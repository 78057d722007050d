/*
 * Runs the provider end to end against the local cloud server that CloudStubRule starts. Before
 * each test, addTheDrive signs in user1, builds a.txt and the folder Docs with b.txt and c.txt on
 * the drive, and inserts a signed-in samsungdrive device whose id every later call uses. Commands
 * go through mrrControlCommand or its batch form. Results are read back three ways: the device's
 * cloud-file rows, the file-browser and trash listings, and the drive's own listing through
 * children. Tests that sync compare the provider's rows with the drive after changes made on
 * either side.
 */
package com.bridatix.cloud.samsungdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.asp.cloudstorage.api.sync.CloudStreamInfo;
import com.bridatix.cloud.samsungdrive.common.DriveConstants;
import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.decorator.drive.Files;
import com.samsung.android.sdk.scloud.decorator.drive.SamsungCloudDrive;
import com.samsung.android.sdk.slinkcloud.CloudGatewayDeviceInfoUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayDeviceTransportType;
import com.samsung.android.sdk.slinkcloud.CloudGatewayFileBrowserUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CloudFiles;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.Device;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.FileBrowser;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.FileBrowser.FileList2;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.Trash;
import com.samsung.android.sdk.slinkcloud.CloudGatewaySignInUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayStorageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloudstub.CloudStubRule;
import cloudstub.DriveStub;
import cloudstub.QuotaStub;
import platform.com.mfluent.asp.datamodel.DataModelSLPF;

/**
 * A cloud drive on the stand-in, added as a web-storage device of the provider, used by a client through the client
 * library or a ContentResolver. The drive holds a.txt and the folder Docs with b.txt and c.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungDriveProviderTest {

    @Rule
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final CloudGatewayFileBrowserUtils browser = CloudGatewayFileBrowserUtils.getInstance(app);
    private SamsungCloudDrive drive;
    private int device;
    private DriveFile docs;
    private DriveFile a;
    private DriveFile b;
    private DriveFile c;

    @Before
    public void addTheDrive() throws Exception {
        // Starts with no device rows, so the drive device inserted below is the only one the
        // provider knows.
        resolver.delete(Device.CONTENT_URI, null, null);
        // Sign-in must come before the files are made, since the uploads go through the returned
        // drive object.
        drive = signIn(app);
        docs = drive.files.createFolder("Docs", Files.getRootFolder());
        a = upload(Files.getRootFolder(), "a.txt", "alpha");
        b = upload(docs, "b.txt", "bravo!");
        c = upload(docs, "c.txt", "charlie");
        device = insertDriveDevice(resolver);
    }

    /** Gives the plug-in the account of user1 on the stand-in, and that user's drive. */
    public static SamsungCloudDrive signIn(Application app) throws Exception {
        ApiClient account = new ApiClient();
        account.accessToken = "token1";
        account.uid = "user1";
        // The plug-in reads the account and country from these static fields, so they are set
        // before any device of the drive exists.
        DriveConstants.apiClient = account;
        DriveConstants.sCountryCode = "US";
        return new SamsungCloudDrive(app, "app1", "App", "US", account);
    }

    /** Inserts a signed-in device of the drive's storage type. */
    public static int insertDriveDevice(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(Device.ALIAS_NAME, "Drive");
        // Marks the row as a web-storage device; together with the samsungdrive storage type this
        // ties it to the drive plug-in.
        CloudGatewayDeviceTransportType.WEB_STORAGE.toContentValues(values);
        values.put(Device.WEB_STORAGE_TYPE, "samsungdrive");
        values.put(Device.WEB_STORAGE_IS_SIGNED_IN, 1);
        // The insert returns the new row's URI, and its last segment is the device id.
        return (int) ContentUris.parseId(resolver.insert(Device.CONTENT_URI, values));
    }

    private DriveFile upload(DriveFile folder, String name, String text) throws Exception {
        File file = new File(temp.getRoot(), name);
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return drive.files.upload(folder, file.getPath());
    }

    private boolean command(int cmd, String parent, String source, String newItem) {
        // Every command targets the device from addTheDrive; the null last argument means no error
        // listener, so failures show only in the returned false.
        return browser.mrrControlCommand(device, cmd, parent, source, newItem, null);
    }

    /** The values of one column of the device's cloud files that match, by path. */
    private List<String> files(String column, String selection) {
        // Sorting by _data fixes the order. SQLite compares bytes, so upper-case paths come first:
        // "/Docs" sorts before "/a.txt" because 'D' (0x44) is below 'a' (0x61).
        Cursor cursor = resolver.query(CloudFiles.getCloudFileUri(device), null, selection, null, "_data");
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }

    private List<String> browse(Uri uri, String column) {
        // The listing is sorted by display name, so each assertion can compare a fixed order.
        Cursor cursor = resolver.query(uri, null, null, null, FileList2.DISPLAY_NAME);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }

    public static List<String> children(SamsungCloudDrive drive, DriveFile folder) throws Exception {
        List<String> names = new ArrayList<>();
        // The names keep the drive's own listing order, which is not sorted.
        for (DriveFile child : drive.files.listChildren(folder).getItems()) {
            names.add(child.name);
        }
        return names;
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources closes the stream even if the read fails.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theFilesOfTheDeviceAreItsCloudFilesWithoutTheTrashedOnes() throws Exception {
        // The first sync records all three files; c.txt is trashed on the drive only after it.
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC, null, null, null));
        drive.files.delete(c);
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC, null, null, null));

        // The default query hides trashed rows, so c.txt is missing. Folders are listed too, as
        // /Docs shows.
        assertEquals(Arrays.asList("/Docs", "/Docs/b.txt", "/a.txt"), files("_data", null));
        // A folder has no hash, so /Docs gives null; the files carry the hashes the drive
        // reported.
        assertEquals(Arrays.asList(null, b.hash, a.hash), files(CloudGatewayMediaStore.Files.FileColumns.HASH, null));
        // The trashed row of c.txt is still stored and appears when the selection asks for
        // trashed=1.
        assertEquals(Arrays.asList("c.txt"), files("_display_name", "trashed=1"));
    }

    @Test
    public void theFileBrowserListsTheRootAFolderAndTheTrashFromTheDrive() throws Exception {
        drive.files.delete(a);

        // The root is read from the drive with no sync first; a.txt is trashed, so only Docs
        // remains.
        assertEquals(Arrays.asList("Docs"), browse(FileList2.getDefaultFileListUri(device), FileList2.DISPLAY_NAME));
        // The legacy URI lists the same root, and its MIME column marks Docs as a folder.
        assertEquals(Arrays.asList(FileBrowser.MIME_TYPE_DIR), browse(FileList2.getDefaultFileListUriLegacy(device), FileList2.MIME_TYPE));
        Uri docsUri = FileList2.getFileListUri(device, docs.fileId);
        assertEquals(Arrays.asList("b.txt", "c.txt"), browse(docsUri, FileList2.DISPLAY_NAME));
        // Sizes are byte counts of the uploaded text: "bravo!" has 6 bytes and "charlie" 7.
        assertEquals(Arrays.asList("6", "7"), browse(docsUri, FileList2.SIZE));
        assertEquals(Arrays.asList(b.fileId, c.fileId), browse(docsUri, FileList2.FILE_ID));
        assertEquals(Arrays.asList("a.txt"), browse(Trash.getTrashListUri(device), FileList2.DISPLAY_NAME));
    }

    @Test
    public void aCloudEntryOpensAsTheFilesBytesAndAPathReadsInRanges() throws Exception {
        // Browsing the root and then Docs lists the entries; the MEDIA_ID column of Docs, in
        // display-name order, gives the ids of b.txt and then c.txt.
        browse(FileList2.getDefaultFileListUri(device), FileList2.DISPLAY_NAME);
        List<String> ids = browse(FileList2.getFileListUri(device, docs.fileId), FileList2.MEDIA_ID);
        // The base URI of a device's entries; the media id is appended to open one.
        Uri entry = CloudGatewayMediaStore.buildContentUri("files/device/" + device + "/entry/");

        assertEquals("bravo!", read(resolver.openInputStream(Uri.withAppendedPath(entry, ids.get(0)))));
        assertEquals("charlie", read(resolver.openInputStream(Uri.withAppendedPath(entry, ids.get(1)))));
        CloudStorageSync cloudStorage = DataModelSLPF.getInstance().getDeviceById(device).getCloudStorageSync();
        // Byte offsets 2 to 4 of "charlie" are 'a', 'r' and 'l', and the total length is 7.
        CloudStreamInfo range = cloudStorage.getFile("/Docs/c.txt", "bytes=2-4");
        assertEquals("arl", read(range.getStream()));
        assertEquals("bytes 2-4/7", range.getContentRange());
        // An open-ended range from offset 2 of the 6-byte "bravo!" has 4 bytes.
        assertEquals(4, cloudStorage.getFile("/Docs/b.txt", "bytes=2-").getLength());
    }

    @Test
    public void foldersAreMadeAndItemsRenamedMovedAndCopied() throws Exception {
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC, null, null, null));

        // The string result is the id of the new folder, used as the parent for the move and the
        // copy below.
        String made = browser.mrrControlCommandWithStringReturn(device, CloudGatewayFileBrowserUtils.REMOTE_FOLDER_MKDIR,
                FileBrowser.ROOT_DIRECTORY_ID, null, "New", null);
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RENAME, null, docs.fileId, "Papers"));
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_MOVE, made, a.fileId, null));
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_COPY, made, b.fileId, null));

        // The rename changes Docs' path to /Papers. The move takes a.txt out of the root, while
        // the copy leaves b.txt in /Papers as well. The rows follow without another sync.
        assertEquals(Arrays.asList("/New", "/New/a.txt", "/New/b.txt", "/Papers", "/Papers/b.txt", "/Papers/c.txt"), files("_data", null));
        DriveFile folder = new DriveFile();
        folder.fileId = made;
        folder.type = DriveFile.FOLDER;
        assertEquals(Arrays.asList("a.txt", "b.txt"), children(drive, folder));
        // The root listing on the drive now holds Papers and the new folder; a.txt has moved out
        // of it.
        assertEquals(Arrays.asList("Papers", "New"), children(drive, Files.getRootFolder()));
    }

    @Test
    public void itemsGoToTheTrashAndAreRestoredDeletedFromItOrEmptied() throws Exception {
        // RMDIR moves items to the trash rather than deleting them, as the trash listing below
        // shows.
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR, null, a.fileId, null));
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR, null, b.fileId, null));
        assertEquals(Arrays.asList("a.txt", "b.txt"), browse(Trash.getTrashListUri(device), FileList2.DISPLAY_NAME));

        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_TRASH_RESTORE, null, a.fileId, null));
        // Restore puts a.txt back in the root; TRASH_DELETE removes b.txt for good, so the trash
        // ends empty.
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_TRASH_DELETE, null, b.fileId, null));
        assertEquals(Arrays.asList("Docs", "a.txt"), browse(FileList2.getDefaultFileListUri(device), FileList2.DISPLAY_NAME));
        assertEquals(Collections.emptyList(), browse(Trash.getTrashListUri(device), FileList2.DISPLAY_NAME));

        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR, null, c.fileId, null));
        // Emptying the trash clears the provider's trash listing and the drive's trash, and Docs
        // is left with no children: b.txt was already deleted and c.txt was emptied.
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_TRASH_EMPTY, null, null, null));
        assertEquals(Collections.emptyList(), browse(Trash.getTrashListUri(device), FileList2.DISPLAY_NAME));
        assertTrue(drive.trash.list().getItems().isEmpty());
        assertEquals(Collections.emptyList(), children(drive, docs));
    }

    @Test
    public void whatIsBelowAFolderIsTrashedRestoredAndDeletedWithIt() throws Exception {
        DriveFile work = drive.files.createFolder("Work", Files.getRootFolder());
        upload(work, "w1.txt", "w1");
        upload(drive.files.createFolder("Deep", work), "d1.txt", "d1");
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC, null, null, null));
        // These four paths are the rows outside Work, used for comparison after Work is trashed
        // and after it is deleted.
        List<String> others = Arrays.asList("/Docs", "/Docs/b.txt", "/Docs/c.txt", "/a.txt");

        // Trashing Work drops the rows of everything below it, Deep and d1.txt included, from the
        // default list.
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR, null, work.fileId, null));
        assertEquals(others, files("_data", null));
        // The trash lists only the folder that was trashed, not what is below it.
        assertEquals(Arrays.asList("Work"), browse(Trash.getTrashListUri(device), FileList2.DISPLAY_NAME));

        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_TRASH_RESTORE, null, work.fileId, null));
        // Restoring the folder brings back the rows of its whole subtree. "/Work/Deep" sorts
        // before "/Work/w1.txt" because 'D' comes before 'w'.
        assertEquals(Arrays.asList("/Docs", "/Docs/b.txt", "/Docs/c.txt", "/Work", "/Work/Deep", "/Work/Deep/d1.txt", "/Work/w1.txt", "/a.txt"), files("_data", null));
        assertEquals(Collections.emptyList(), browse(Trash.getTrashListUri(device), FileList2.DISPLAY_NAME));

        assertTrue(browser.mrrControlBatchCommand(device, CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR_PERMANENTLY_BATCH, new String[] {work.fileId}, null));
        // With trashed>=0 the selection takes in trashed rows too, so Work leaves no rows at all
        // once it is deleted permanently.
        assertEquals(others, files("_data", "trashed>=0"));
    }

    @Test
    public void aSyncBringsTheChangesSinceTheLastOne() throws Exception {
        // This first sync is the baseline; the changes after it are made on the drive directly.
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC, null, null, null));
        DriveFile music = drive.files.createFolder("Music", Files.getRootFolder());
        upload(music, "d.mp3", "delta");
        drive.files.rename(docs, "Papers");
        drive.files.deletePermanently(a);

        // The second sync must pick up the new folder and file, the paths of the renamed folder's
        // children and the removal of a.txt.
        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC, null, null, null));

        assertEquals(Arrays.asList("/Music", "/Music/d.mp3", "/Papers", "/Papers/b.txt", "/Papers/c.txt"), files("_data", null));
    }

    @Test
    public void aQuotaErrorOfTheDriveReachesTheClient() throws Exception {
        // The three files hold 5 + 6 + 7 = 18 bytes, so a 7-byte copy of c.txt would need 25,
        // above the capacity of 20.
        cloud.area(DriveStub.class).capacity = 20;
        command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC, null, null, null);
        // The listener fills this array with the error type and the failed command, so the test
        // can check both.
        final int[] error = {0, 0};

        assertFalse(browser.mrrControlCommand(device, CloudGatewayFileBrowserUtils.REMOTE_FOLDER_COPY, null, c.fileId, null,
                (errorType, cmd) -> { error[0] = errorType; error[1] = cmd; }));
        assertArrayEquals(new int[] {CloudGatewayFileBrowserUtils.ERROR_OUT_OF_STORAGE, CloudGatewayFileBrowserUtils.REMOTE_FOLDER_COPY}, error);
    }

    @Test
    public void batchCommandsTrashRestoreAndDeleteSeveralItems() throws Exception {
        String[] abc = {a.fileId, b.fileId, c.fileId};
        assertTrue(browser.mrrControlBatchCommand(device, CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR_BATCH, abc, null));
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), browse(Trash.getTrashListUri(device), FileList2.DISPLAY_NAME));

        assertTrue(browser.mrrControlBatchCommand(device, CloudGatewayFileBrowserUtils.REMOTE_TRASH_RESTORE_BATCH, new String[] {a.fileId, b.fileId}, null));
        assertTrue(browser.mrrControlBatchCommand(device, CloudGatewayFileBrowserUtils.REMOTE_TRASH_DELETE_BATCH, new String[] {c.fileId}, null));
        assertTrue(browser.mrrControlBatchCommand(device, CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR_PERMANENTLY_BATCH, new String[] {a.fileId, b.fileId}, null));

        assertEquals(Collections.emptyList(), browse(Trash.getTrashListUri(device), FileList2.DISPLAY_NAME));
        assertEquals(Arrays.asList("Docs"), browse(FileList2.getDefaultFileListUri(device), FileList2.DISPLAY_NAME));
        assertEquals(Collections.emptyList(), children(drive, docs));
    }

    @Test
    public void theDeviceTellsItsSyncAndStorageAndIsSignedOut() throws Exception {
        CloudGatewayDeviceInfoUtils info = CloudGatewayDeviceInfoUtils.getInstance(app);
        CloudGatewaySignInUtils signIn = CloudGatewaySignInUtils.getInstance(app);
        // Before any sync, no device counts as having finished its first sync.
        assertEquals(Collections.emptyList(), signIn.getInitialSyncDoneDevices());

        assertTrue(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC, null, null, null));
        // UPDATE_QUOTA fetches the drive's quota, which the GET_STORAGE_USED queries below read.
        assertTrue(info.getVersatileInformation(CloudGatewayDeviceInfoUtils.UPDATE_QUOTA, device).getBoolean("method_result"));

        assertEquals(Arrays.asList(device), signIn.getInitialSyncDoneDevices());
        assertTrue(info.getVersatileInformation(CloudGatewayDeviceInfoUtils.GET_LAST_SYNC_TIME, device).getLong("method_result") > 0);
        // 18 is the sum of the three uploads: "alpha" 5, "bravo!" 6 and "charlie" 7 bytes.
        assertEquals(18L, info.getVersatileInformation(CloudGatewayDeviceInfoUtils.GET_STORAGE_USED, device).getLong(Device.WEB_STORAGE_USED_CAPACITY));
        assertEquals(QuotaStub.QUOTA_BYTES, info.getVersatileInformation(CloudGatewayDeviceInfoUtils.GET_STORAGE_USED, device).getLong(Device.WEB_STORAGE_TOTAL_CAPACITY));

        CloudGatewayStorageUtils.getInstance(app).signOutOfStorageService(device);
        // After sign-out the device's cloud-file query returns no cursor at all, not an empty one.
        assertNull(resolver.query(CloudFiles.getCloudFileUri(device), null, null, null, null));
        assertEquals(Collections.emptyList(), signIn.getInitialSyncDoneDevices());
        // A signed-out device refuses a sync, so the command returns false.
        assertFalse(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC, null, null, null));
    }

    @Test
    public void anIdTheDriveDoesNotKnowFailsQuietly() {
        // Listing a folder id the drive does not know gives an empty list, not an error.
        assertEquals(Collections.emptyList(), browse(FileList2.getFileListUri(device, "F404"), FileList2.DISPLAY_NAME));
        assertFalse(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RENAME, null, "F404", "x"));
        assertFalse(command(CloudGatewayFileBrowserUtils.REMOTE_FOLDER_COPY, null, "F404", null));
        // The batch reports failure when any one id is unknown, even though a.txt exists.
        assertFalse(browser.mrrControlBatchCommand(device, CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR_BATCH, new String[] {a.fileId, "F404"}, null));
    }
}
