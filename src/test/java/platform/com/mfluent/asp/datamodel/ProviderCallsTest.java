/*
 * Exercises the provider's call methods through the SDK utility classes, each obtained with the
 * application, and once directly through ContentResolver.call. Devices and files are seeded with
 * the static helpers of ASPMediaStoreProviderTest. Stored values that some calls read are seeded
 * in the slpf_pref_20 shared preferences. Answers come back as Bundles holding a result under
 * CallMethods.KEY_RESULT or under named device columns. Some tests check side effects instead:
 * service starts, local broadcasts and changed rows.
 */
package platform.com.mfluent.asp.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.android.sdk.slinkcloud.CloudGatewayDeviceInfoUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayFileBrowserUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayFileTransferUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.Device;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.Files;
import com.samsung.android.sdk.slinkcloud.CloudGatewaySignInUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayStorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.com.mfluent.asp.datamodel.call.GetVersatileInformationCallHandler;
import platform.com.mfluent.asp.framework.CloudManagerMainService;

@RunWith(RobolectricTestRunner.class)
public class ProviderCallsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void emptyTables() {
        // Cleared the same way as in ASPMediaStoreProviderTest, because the database outlives one
        // test.
        resolver.delete(Device.CONTENT_URI, null, null);
        resolver.delete(Files.CONTENT_URI, null, null);
    }

    @Test
    public void theStatusCallsAnswer() {
        CloudGatewaySignInUtils signIn = CloudGatewaySignInUtils.getInstance(app);
        assertTrue(signIn.isSignedIn());
        assertTrue(signIn.checkProviderInit());
        // For this pair of device ids the 3box check answers false.
        assertFalse(CloudGatewayFileTransferUtils.getInstance(app).is3boxSupported(1, 2));
        // The raw call, made without a utility wrapper, puts its answer under KEY_RESULT.
        Bundle initialized = resolver.call(CallMethods.CONTENT_URI, CallMethods.IsInitialized.NAME, null, null);
        assertTrue(initialized.getBoolean(CallMethods.KEY_RESULT));
    }

    @Test
    public void theWifiOnlyModeIsSetAndRead() {
        CloudGatewaySignInUtils signIn = CloudGatewaySignInUtils.getInstance(app);
        // Set to false and then to true, so a fixed default could not pass both reads.
        signIn.setWifiOnlyMode(false);
        assertFalse(signIn.getWifiOnlyMode());
        signIn.setWifiOnlyMode(true);
        assertTrue(signIn.getWifiOnlyMode());
    }

    @Test
    public void keepingTheServiceAliveStartsItAndTellsTheApp() {
        List<String> actions = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        };
        // The receiver records the two app state actions in the order they arrive.
        IntentFilter filter = new IntentFilter("com.samsung.android.slinkcloud.CLOUD_APP_STARTED");
        filter.addAction("com.samsung.android.slinkcloud.CLOUD_APP_STOPPED");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        CloudGatewaySignInUtils.getInstance(app).keepServiceAlive(true);
        CloudGatewaySignInUtils.getInstance(app).keepServiceAlive(false);
        // Local broadcasts are delivered on the main looper, so it is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);

        // Only one service start is recorded, for the main service, so turning keep-alive off
        // starts nothing.
        assertEquals(CloudManagerMainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList("com.samsung.android.slinkcloud.CLOUD_APP_STARTED",
                "com.samsung.android.slinkcloud.CLOUD_APP_STOPPED"), actions);
    }

    @Test
    public void signingOutOfAStorageMarksItSignedOutAndDropsItsFiles() {
        // Both are web storage rows from insertDevice, with different storage types.
        long drive = ASPMediaStoreProviderTest.insertDevice(resolver, "Drive", "googledrive");
        long other = ASPMediaStoreProviderTest.insertDevice(resolver, "Other", "samsungdrive");
        ContentValues signedIn = new ContentValues();
        signedIn.put(Device.WEB_STORAGE_IS_SIGNED_IN, 1);
        // No selection is given, so both device rows become signed in.
        resolver.update(Device.CONTENT_URI, signedIn, null, null);
        ASPMediaStoreProviderTest.insertFile(resolver, drive, new File("/a.jpg"), "image/jpeg");
        ASPMediaStoreProviderTest.insertFile(resolver, other, new File("/b.jpg"), "image/jpeg");

        CloudGatewayStorageUtils.getInstance(app).signOutOfStorageService((int) drive);

        Cursor devices = resolver.query(Device.CONTENT_URI, null, null, null, Device._ID);
        // Ordered by _id, drive comes first and is now signed out, while other stays signed in.
        assertEquals(Arrays.asList("0", "1"), ASPMediaStoreProviderTest.column(devices, Device.WEB_STORAGE_IS_SIGNED_IN));
        Cursor files = resolver.query(Files.CONTENT_URI, null, null, null, null);
        // Only the file of drive is dropped.
        assertEquals(Arrays.asList("b.jpg"), ASPMediaStoreProviderTest.column(files, Files.FileColumns.DISPLAY_NAME));
    }

    @Test
    public void theInitialSyncDoneDevicesAreTheWebStoragesWithTheirKeySet() {
        long drive = ASPMediaStoreProviderTest.insertDevice(resolver, "Drive", "samsungdrive");
        long other = ASPMediaStoreProviderTest.insertDevice(resolver, "Other", "googledrive");
        // The key is the fixed prefix plus the device id, and only other gets it.
        app.getSharedPreferences("slpf_pref_20", Context.MODE_PRIVATE).edit().putBoolean(
                "com.bridatix.asp.sync.AspCommonUtils.INITIAL_SYNC_COMPLETE_NOTIFIED_PREF_KEY_DEVICE_ID_" + other, true).commit();

        // Both rows are web storages, but only other has its key set to true, so only its id is
        // listed.
        assertEquals(Arrays.asList((int) other), CloudGatewaySignInUtils.getInstance(app).getInitialSyncDoneDevices());
    }

    @Test
    public void theVersatileInformationOfADevice() {
        ContentValues values = new ContentValues();
        values.put(Device.ALIAS_NAME, "Drive");
        values.put(Device.WEB_STORAGE_USED_CAPACITY, 300L);
        values.put(Device.WEB_STORAGE_TOTAL_CAPACITY, 1000L);
        // Inserted directly with 300 of 1000 capacity used.
        int drive = (int) ContentUris.parseId(resolver.insert(Device.CONTENT_URI, values));
        // The handler's prefix plus the device id stores a last sync time of 1234.
        app.getSharedPreferences("slpf_pref_20", Context.MODE_PRIVATE).edit()
                .putLong(GetVersatileInformationCallHandler.LAST_SYNC_TIME_PREF_KEY + drive, 1234L).commit();
        CloudGatewayDeviceInfoUtils info = CloudGatewayDeviceInfoUtils.getInstance(app);

        // GET_STORAGE_USED answers with the two capacity columns by name rather than under
        // KEY_RESULT.
        Bundle storage = info.getVersatileInformation(CloudGatewayDeviceInfoUtils.GET_STORAGE_USED, drive);
        assertEquals(300L, storage.getLong(Device.WEB_STORAGE_USED_CAPACITY));
        assertEquals(1000L, storage.getLong(Device.WEB_STORAGE_TOTAL_CAPACITY));
        assertEquals(1234L, info.getVersatileInformation(CloudGatewayDeviceInfoUtils.GET_LAST_SYNC_TIME, drive)
                .getLong(CallMethods.KEY_RESULT));
        assertTrue(info.getVersatileInformation(CloudGatewayDeviceInfoUtils.READY_TO_LOGIN, drive)
                .getBoolean(CallMethods.KEY_RESULT));
        // The default of true means a missing key would fail this check, so false must be present
        // in the Bundle.
        assertFalse(info.getVersatileInformation(CloudGatewayDeviceInfoUtils.UPDATE_QUOTA, drive)
                .getBoolean(CallMethods.KEY_RESULT, true));
    }

    @Test
    public void cancellingAnUnknownTransferAnswersFalse() {
        // No transfer has this session id, so cancelling answers false.
        assertFalse(CloudGatewayFileTransferUtils.getInstance(app).cancelFileTransferWithResult("no-such-session"));
    }

    @Test
    public void folderCommandsOnADeviceWithoutCloudStorageAnswerFalse() {
        long drive = ASPMediaStoreProviderTest.insertDevice(resolver, "Drive", "samsungdrive");
        CloudGatewayFileBrowserUtils browser = CloudGatewayFileBrowserUtils.getInstance(app);
        // A samsungdrive row on its own has no cloud storage behind it, so the mkdir of New under
        // ROOT answers false.
        assertFalse(browser.mrrControlCommand((int) drive, CloudGatewayFileBrowserUtils.REMOTE_FOLDER_MKDIR, "ROOT", null, "New", null));
        // The batch form of rmdir over a and b answers false in the same way.
        assertFalse(browser.mrrControlBatchCommand((int) drive, CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR_BATCH,
                new String[] {"a", "b"}, null));
    }
}
