/*
 * Each instance builds its own in-memory SQLite table of one folder's children and wraps a query
 * on that table. The public constructor creates the database and hands it to the private one,
 * which calls fill before super so the table is full when the caller's projection, selection and
 * sort order are applied. fill takes one of two paths: the local file system for the local device,
 * or the device's CloudStorageSync rows for any other device id. The cursor owns the database from
 * then on, and close releases the wrapped cursor first and the database after it.
 */
package platform.com.mfluent.asp.datamodel.filebrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.FileBrowser;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.FileBrowser.FileBrowserColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import platform.com.mfluent.asp.datamodel.DataModelSLPF;
import platform.com.mfluent.asp.datamodel.DeviceSLPF;

/**
 * The children of one folder of a device, with the {@link FileBrowserColumns}. They are cached in a database in
 * memory, which answers the projection, selection and sort order and is closed with the cursor. On this device a
 * folder id is the folder's path; the root (null or {@link FileBrowser#ROOT_DIRECTORY_ID}) is the device's storage.
 * This device has no trash. On a cloud device a folder id is the folder's cloud id, and the trash is
 * {@link CloudGatewayMediaStore.Trash#Trash_ID}.
 */
public class CachedFileBrowserCursor extends CursorWrapper {

    /**
     * Table name shared by the CREATE statement, every insert and the query handed to super.
     */
    private static final String TABLE = "children";

    /**
     * Kept only so close can release the in-memory database after the wrapped cursor.
     */
    private final SQLiteDatabase mCache;

    public CachedFileBrowserCursor(final Context context, final long deviceId, final String directoryId,
                                   final String[] projection, final String sortOrder, final String selection,
                                   final String[] selectionArgs) throws InterruptedException, IOException {
        // With a null path, SQLiteDatabase.create opens a fresh in-memory database, so every
        // cursor has a private table and nothing reaches disk.
        this(context, SQLiteDatabase.create(null), deviceId, directoryId, projection, sortOrder, selection, selectionArgs);
    }

    private CachedFileBrowserCursor(final Context context, final SQLiteDatabase cache, final long deviceId,
                                    final String directoryId, final String[] projection, final String sortOrder,
                                    final String selection, final String[] selectionArgs) throws IOException {
        // A call to super must come first, so fill is called inside its argument and runs first;
        // no grouping or having is applied.
        super(fill(cache, deviceId, directoryId).query(TABLE, projection, selection, selectionArgs, null, null, sortOrder));
        mCache = cache;
        // A null directory id gets the file-list URI, because Trash_ID.equals(null) is false.
        setNotificationUri(context.getContentResolver(), CloudGatewayMediaStore.Trash.Trash_ID.equals(directoryId)
                ? CloudGatewayMediaStore.Trash.getTrashListUri(deviceId)
                : FileBrowser.FileList2.getDefaultFileListUriLegacy(deviceId));
    }

    private static SQLiteDatabase fill(final SQLiteDatabase cache, final long deviceId, final String directoryId)
            throws IOException {
        // _ID is INTEGER PRIMARY KEY, so SQLite numbers rows 1, 2, 3… in insert order. ICON_ID is
        // never filled, local rows leave MEDIA_ID null and cloud rows leave LOCAL_DATA null.
        cache.execSQL("CREATE TABLE " + TABLE + " (" + FileBrowserColumns._ID + " INTEGER PRIMARY KEY, "
                + FileBrowserColumns.FILE_ID + " TEXT, " + FileBrowserColumns.DISPLAY_NAME + " TEXT, "
                + FileBrowserColumns.MIME_TYPE + " TEXT, " + FileBrowserColumns.ICON_ID + " INTEGER, "
                + FileBrowserColumns.SIZE + " INTEGER, " + FileBrowserColumns.LAST_MODIFIED + " INTEGER, "
                + FileBrowserColumns.MEDIA_ID + " INTEGER, " + FileBrowserColumns.LOCAL_DATA + " TEXT);");
        // a cloud device's folders are listed from its CloudStorageSync (DeviceSLPF.getCloudStorageSync())
        if (deviceId != DataModelSLPF.LOCAL_DEVICE_ID) {
            // Every non-local device takes this path, the trash id included; the table may end up
            // empty.
            fillFromCloud(cache, deviceId, directoryId);
            return cache;
        }
        if (CloudGatewayMediaStore.Trash.Trash_ID.equals(directoryId)) {
            // The local trash is an empty table, not an error.
            return cache;
        }

        final File directory = directoryId == null || FileBrowser.ROOT_DIRECTORY_ID.equals(directoryId)
                ? Environment.getExternalStorageDirectory() : new File(directoryId);
        // listFiles returns null when the path is not a readable directory.
        final File[] children = directory.listFiles();
        if (children == null) {
            // The constructor will not finish, so no cursor will own the database; it is closed
            // here before the exception leaves.
            cache.close();
            throw new FileNotFoundException("Not a folder: " + directory);
        }
        // File compares by path name, so rows and their _ID follow name order, e.g. "a.txt" before
        // "b.txt"; the caller's sortOrder still decides the final order.
        Arrays.sort(children);
        for (final File child : children) {
            final ContentValues values = new ContentValues();
            values.put(FileBrowserColumns.FILE_ID, child.getAbsolutePath());
            values.put(FileBrowserColumns.DISPLAY_NAME, child.getName());
            values.put(FileBrowserColumns.MIME_TYPE, child.isDirectory() ? FileBrowser.MIME_TYPE_DIR : getMimeType(child));
            // Folders get size 0 rather than File.length, which has no defined value for a
            // directory.
            values.put(FileBrowserColumns.SIZE, child.isDirectory() ? 0 : child.length());
            values.put(FileBrowserColumns.LAST_MODIFIED, child.lastModified());
            // On this device FILE_ID and LOCAL_DATA both hold the absolute path, and that path is
            // the id used to open the folder next.
            values.put(FileBrowserColumns.LOCAL_DATA, child.getAbsolutePath());
            cache.insert(TABLE, null, values);
        }
        return cache;
    }

    /**
     * The folder's rows of the cloud database (listed from the cloud first when they are not there yet); a device
     * without cloud storage has none. Their media id is the row's id there, their time in milliseconds.
     */
    private static void fillFromCloud(final SQLiteDatabase cache, final long deviceId, final String directoryId) {
        final DeviceSLPF device = DataModelSLPF.getInstance().getDeviceById(deviceId);
        final CloudStorageSync cloudStorage = device == null ? null : device.getCloudStorageSync();
        if (cloudStorage == null) {
            return;
        }
        // Columns are found by name with getColumnIndexOrThrow, so a cloud cursor missing one of
        // them throws IllegalArgumentException instead of writing partial rows.
        final Cursor rows = cloudStorage.getChildren(directoryId);
        try {
            while (rows.moveToNext()) {
                final String mimeType = rows.getString(rows.getColumnIndexOrThrow("mime_type"));
                final ContentValues values = new ContentValues();
                values.put(FileBrowserColumns.FILE_ID, rows.getString(rows.getColumnIndexOrThrow("source_media_id")));
                values.put(FileBrowserColumns.DISPLAY_NAME, rows.getString(rows.getColumnIndexOrThrow("_display_name")));
                values.put(FileBrowserColumns.MIME_TYPE,
                        CloudStorageSync.MIME_TYPE_DIR.equals(mimeType) ? FileBrowser.MIME_TYPE_DIR : mimeType);
                values.put(FileBrowserColumns.SIZE, rows.getLong(rows.getColumnIndexOrThrow("_size")));
                // The cloud stores seconds; e.g. 1500 becomes 1500000.
                values.put(FileBrowserColumns.LAST_MODIFIED, rows.getLong(rows.getColumnIndexOrThrow("date_modified")) * 1000);
                values.put(FileBrowserColumns.MEDIA_ID, rows.getLong(rows.getColumnIndexOrThrow("_id")));
                cache.insert(TABLE, null, values);
            }
        } finally {
            // Closed in finally so the cloud cursor is released even when a column lookup throws.
            rows.close();
        }
    }

    private static String getMimeType(final File file) {
        final String name = file.getName();
        // The text after the last dot is lowercased, so "photo.JPG" looks up "jpg"; a name with no
        // dot looks up the whole name.
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        // Names with no known extension fall back to the generic binary type.
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    @Override
    public void close() {
        super.close();
        // Runs after super.close, because the wrapped cursor reads from this database.
        mCache.close();
    }
}
