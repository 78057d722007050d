package platform.com.mfluent.asp.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

import java.io.FileNotFoundException;
import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;

import platform.com.mfluent.asp.util.TokenBasedReadWriteLock;

/**
 * What the provider does with the rows of one media type (the first segment of its URIs): the table they live in,
 * their URIs and content types, and the queries and changes on them. The provider takes its lock before it calls in.
 */
public abstract class MediaInfo {

    /**
     * The provider, database, URI and URI pattern of one call into a {@link MediaInfo}.
     */
    public static class MediaInfoContext {
        public final ASPMediaStoreProvider provider;
        public final SQLiteDatabase db;
        public final Uri uri;
        public final int patternId;

        public MediaInfoContext(final ASPMediaStoreProvider provider, final SQLiteDatabase db, final Uri uri,
                                final int patternId, final TokenBasedReadWriteLock<Long> lock) {
            this.provider = provider;
            this.db = db;
            this.uri = uri;
            this.patternId = patternId;
        }
    }

    protected abstract String getTableName();

    /** What queries read; writes go to {@link #getTableName()}. */
    protected String getQueryTableName() {
        return getTableName();
    }

    /** The first URI segment of this media type. */
    protected abstract String getContentPath();

    /** The column that holds the id of a row's device. */
    protected String getDeviceIdColumn() {
        return "device_id";
    }

    /**
     * The media_type value the rows of this type have in a table shared with other types, or null when every row of
     * the table is of this type.
     */
    public String getFilteredMediaTypeArg() {
        return null;
    }

    public static Uri buildEntryIdUri(final long id, final String path) {
        return CloudGatewayMediaStore.buildContentUri(path + "/entry/" + id);
    }

    public Uri getContentUri() {
        return CloudGatewayMediaStore.buildContentUri(getContentPath());
    }

    public Uri getContentUriForDevice(final long deviceId) {
        return CloudGatewayMediaStore.buildContentUri(getContentPath() + "/device/" + deviceId);
    }

    public String getContentType() {
        return "vnd.android.cursor.dir/vnd.samsunglink." + getContentPath();
    }

    public String getEntryContentType() {
        return "vnd.android.cursor.item/vnd.samsunglink." + getContentPath();
    }

    public Cursor handleQuery(final MediaInfoContext ctx, final String[] projection, String selection,
                              String[] selectionArgs, final String sortOrder, final String groupBy, final String having,
                              final String limit, final long id) {
        final String mediaTypeFilter = getFilteredMediaTypeArg();
        if (mediaTypeFilter != null) {
            selection = selection == null ? "media_type=?" : "(" + selection + ") AND media_type=?";
            selectionArgs = ArrayUtils.add(selectionArgs, mediaTypeFilter);
        }
        return ctx.db.query(getQueryTableName(), projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    public int handleUpdate(final MediaInfoContext ctx, final ContentValues values, final String where,
                            final String[] whereArgs, final long recordId, final ContentValues originalValues) {
        return ctx.db.update(getTableName(), values, where, whereArgs);
    }

    public int handleDelete(final MediaInfoContext ctx, final String where, final String[] whereArgs,
                            final boolean userRequest) {
        return ctx.db.delete(getTableName(), where, whereArgs);
    }

    /**
     * Deletes the rows of the device that match, left behind by a device's removal.
     */
    public int handleOrphanCleanup(final MediaInfoContext ctx, final String where, final String[] whereArgs,
                                   final int deviceId) {
        return handleDelete(ctx, where, whereArgs, false);
    }

    /**
     * Adds the ids of the devices that the matching rows belong to.
     */
    public void getAffectedDeviceIds(final MediaInfoContext ctx, final String where, final String[] whereArgs,
                                     final Collection<String> deviceIds) {
        final Cursor cursor = ctx.db.query(true, getTableName(), new String[] {getDeviceIdColumn()}, where, whereArgs,
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                final String deviceId = cursor.getString(0);
                if (deviceId != null && !deviceIds.contains(deviceId)) {
                    deviceIds.add(deviceId);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The MIME types the entry of the URI can be opened as, or null when it has no stream.
     */
    public String[] getStreamContentType(final MediaInfoContext ctx) {
        return null;
    }

    /**
     * Opens the entry read-only.
     */
    public ParcelFileDescriptor openFile(final MediaInfoContext ctx, final long entryId)
            throws FileNotFoundException, InterruptedException {
        throw new FileNotFoundException("No stream for " + ctx.uri);
    }

    /** Called when a batch this type took part in is committed. */
    public void commitTransaction(final ASPMediaStoreProvider provider, final SQLiteDatabase db, final Object data) {
    }

    /** Called when a batch this type took part in is rolled back. */
    public void failedTransaction(final ASPMediaStoreProvider provider, final SQLiteDatabase db, final Object data) {
    }
}
