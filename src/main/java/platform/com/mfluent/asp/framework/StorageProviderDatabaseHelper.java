package platform.com.mfluent.asp.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The database of the storage services this app offers (table STORAGE_PROVIDER), one row per storage type; the type
 * is the value a web-storage device keeps in DEVICES.web_storage_type.
 */
public class StorageProviderDatabaseHelper extends SQLiteOpenHelper {

    public static final String STORAGE_TYPE = "storage_type";

    public static final String STORAGE_TYPE_SAMSUNG_DRIVE = "samsungdrive";

    public static final String STORAGE_TYPE_GOOGLE_DRIVE = "googledrive";

    private static final String TABLE = CloudGatewayMediaStore.StorageProvider.TABLE_NAME;

    StorageProviderDatabaseHelper(final Context context) {
        super(context, "storage_provider.db", null, 1);
    }

    /**
     * The helper of the running platform, or null before the platform is initialised.
     */
    public static StorageProviderDatabaseHelper getInstance(final Context context) {
        return ServiceLocatorSLPF.get(StorageProviderDatabaseHelper.class);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + STORAGE_TYPE + " TEXT UNIQUE);");
        for (final String storageType : new String[] {STORAGE_TYPE_SAMSUNG_DRIVE, STORAGE_TYPE_GOOGLE_DRIVE}) {
            final ContentValues values = new ContentValues();
            values.put(STORAGE_TYPE, storageType);
            db.insert(TABLE, null, values);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * The rows of the storage type that the last segment of {@code storageProvider/<type>} names.
     */
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        final String where = selection == null ? STORAGE_TYPE + "=?" : "(" + selection + ") AND " + STORAGE_TYPE + "=?";
        return getReadableDatabase().query(TABLE, projection, where, ArrayUtils.add(selectionArgs, uri.getLastPathSegment()),
                null, null, sortOrder);
    }
}
