/*
 * Serves a content provider backed by a local SQLite database of devices and files, by per-device
 * cloud databases and by file-browser cursors. query, getType, getStreamTypes, openFile, update
 * and delete first resolve the URI through a static UriMatcher that initProviderUri fills. They
 * then pass the work to a MediaInfo chosen by the first path segment, and database access is
 * wrapped in read or write sections of a token-based lock. Change notifications go through
 * NotifySender, which throttles them per URI on a handler; inside a write batch they are held by
 * the current transaction and released only on commit. DatabaseHelper creates, upgrades or wipes
 * the schema, using a small dependency graph to order views.
 */
package platform.com.mfluent.asp.datamodel;

import android.content.BroadcastReceiver;
import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LruCache;
import android.util.Pair;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.log.Log;
import com.samsung.android.sdk.slinkcloud.CloudGatewayDeviceTransportType;
import com.samsung.android.sdk.slinkcloud.CloudGatewayFileTransferUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;

import platform.com.mfluent.asp.datamodel.call.CallHandler;
import platform.com.mfluent.asp.datamodel.call.GetVersatileInformationCallHandler;
import platform.com.mfluent.asp.datamodel.call.ProviderReservationCallHandler;
import platform.com.mfluent.asp.datamodel.call.RemoteFolderControlBatchCallHandler;
import platform.com.mfluent.asp.datamodel.call.RemoteFolderControlCallHandler;
import platform.com.mfluent.asp.datamodel.filebrowser.CachedFileBrowserCursor;
import platform.com.mfluent.asp.filetransfer.FileTransferManagerSingleton;
import platform.com.mfluent.asp.framework.CloudManagerMainService;
import platform.com.mfluent.asp.framework.IASPApplication2;
import platform.com.mfluent.asp.framework.ServiceLocatorSLPF;
import platform.com.mfluent.asp.framework.StorageProviderDatabaseHelper;
import platform.com.mfluent.asp.media.AspThumbnailCache;
import platform.com.mfluent.asp.ui.StorageSignInOutHelper;
import platform.com.mfluent.asp.util.HandlerFactorySLPF;
import platform.com.mfluent.asp.util.TokenBasedReadWriteLock;

public class ASPMediaStoreProvider extends ContentProvider {

    public static void initProviderUri() {
        // Keys are the first path segment of a URI. For a segment not listed here,
        // MEDIA_TYPE_TO_INFO_MAP.get returns null; openFile replaces that with FilesMediaInfo, and
        // getStreamTypes treats it as having no stream types.
        MEDIA_TYPE_TO_INFO_MAP = new ConcurrentHashMap<String, MediaInfo>();
        MEDIA_TYPE_TO_INFO_MAP.put("device", DeviceMediaInfo.getInstance());
        MEDIA_TYPE_TO_INFO_MAP.put("files", FilesMediaInfo.getInstance());
        MEDIA_TYPE_TO_INFO_MAP.put("image_thumbs", ImageThumbnailMediaInfo.getInstance());
        MEDIA_TYPE_TO_INFO_MAP.put("video_thumbs", VideoThumbnailMediaInfo.getInstance());

        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "file_browser2/#", ASP_FILE_BROWSER_2_DEFAULT_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "file_browser2/#/*", ASP_FILE_BROWSER_2_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "trash/#", ASP_TRASH_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "storageProvider/*", ASP_STORAGE_PROVIDER_DB_QUERY_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "/device", ASP_DEVICE_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "/device/entry/#", ASP_ENTRY_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "/files", ASP_FILE_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "/files/#", ASP_FILE_CONTENT_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "/files/entry/#", ASP_ENTRY_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "/files/device/#", ASP_DEVICE_CONTENT_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "/files/device/#/entry/#", ASP_DEVICE_ENTRY_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "*", ASP_CONTENT_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "*/#", ASP_FILE_CONTENT_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "*/entry/#", ASP_ENTRY_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "*/device/#/entry/#", ASP_DEVICE_ENTRY_PATTERN);
        URI_MATCHER.addURI(CloudGatewayMediaStore.AUTHORITY, "*/device/#", ASP_DEVICE_CONTENT_PATTERN);

        // The handlers are built in a temporary map and published through an unmodifiable view, so
        // nothing that reads METHOD_TO_CALL_HANDLER_MAP can add or replace a handler.
        Map<String, CallHandler> methodToCallHandlerTempMap = new HashMap<String, CallHandler>();
        methodToCallHandlerTempMap.put(CallMethods.GetVersatileInformation.NAME, new GetVersatileInformationCallHandler());
        methodToCallHandlerTempMap.put(CallMethods.MRRControl.NAME, new RemoteFolderControlCallHandler());
        methodToCallHandlerTempMap.put(CallMethods.MRRControlBatch.NAME, new RemoteFolderControlBatchCallHandler());
        methodToCallHandlerTempMap.put(CallMethods.ProviderReservation.NAME, new ProviderReservationCallHandler());

        METHOD_TO_CALL_HANDLER_MAP = Collections.unmodifiableMap(methodToCallHandlerTempMap);
    }

    /**
     * Created with each provider instance. Its constructor starts a handler and turns an
     * InterruptedException into a RuntimeException, which makes construction of the provider fail.
     */
    private final NotifySender notifySender = new NotifySender();

    /**
     * Static, so every instance of this provider in the process shares one helper for asp.db.
     * onCreate builds it only while it is null, and shutdown closes it.
     */
    private static DatabaseHelper dbHelper;

    /**
     * Non-null only while applyBatch runs a batch that contains writes. notifyUriChangeInner
     * compares the thread recorded in it with the current thread to decide whether to queue a
     * notification or send it at once.
     */
    private ASPMediaStoreProviderTransaction mCurrTransaction = null;

    /**
     * Guards asp.db. Queries, getStreamTypes and read-only batches take read tokens. insert,
     * update, delete, write batches and shutdown take write tokens. Each token is released with
     * the same value it was handed out with.
     */
    private final TokenBasedReadWriteLock<Long> mLock = new TokenBasedReadWriteLock<Long>() {
        private long mLastGeneratedToken = 0;

        @Override
        protected Long generateNextToken() {
            // The first token is the wall-clock time in milliseconds and each later one is the
            // previous plus one, so tokens from this lock keep rising: T, then T+1, then T+2.
            if (mLastGeneratedToken == 0) {
                mLastGeneratedToken = System.currentTimeMillis();
            } else {
                mLastGeneratedToken++;
            }
            return Long.valueOf(mLastGeneratedToken);
        }
    };

    /**
     * Exposes the read side of mLock; each token returned here must be passed back to readUnlock.
     */
    protected Long readLock() {
        return mLock.readLock();
    }

    protected boolean readUnlock(final Long token) {
        return mLock.readUnlock(token);
    }

    private static UriMatcher URI_MATCHER;
    /**
     * Codes that URI_MATCHER returns. Along with the URI, they are passed into
     * MediaInfo.MediaInfoContext.
     */
    protected static final int ASP_CONTENT_PATTERN = 1;
    protected static final int ASP_DEVICE_CONTENT_PATTERN = 3;
    protected static final int ASP_DEVICE_PATTERN = 4;
    protected static final int ASP_FILE_CONTENT_PATTERN = 5;
    protected static final int ASP_FILE_PATTERN = 6;
    protected static final int ASP_DEVICE_ENTRY_PATTERN = 7;

    protected static final int ASP_FILE_BROWSER_2_DEFAULT_PATTERN = 23;
    protected static final int ASP_FILE_BROWSER_2_PATTERN = 24;
    protected static final int ASP_TRASH_PATTERN = 25;

    private static ConcurrentHashMap<String, MediaInfo> MEDIA_TYPE_TO_INFO_MAP;
    protected static final int ASP_ENTRY_PATTERN = 2;

    /**
     * Indexes into Uri.getPathSegments. Device ids and entry ids share index 2 because they sit in
     * different URI shapes: files/device/5 has the device id at 2, and files/entry/42 has the
     * entry id at 2. In the longer files/device/5/entry/42 shape, openFile reads the entry id at
     * index 4.
     */
    private static final int MEDIA_TYPE_PATH_SEGMENT = 0;

    private static final int DEVICE_ID_PATH_SEGMENT = 2;

    private static final int ENTRY_ID_PATH_SEGMENT = 2;

    private static Map<String, CallHandler> METHOD_TO_CALL_HANDLER_MAP;

    protected static final int ASP_STORAGE_PROVIDER_DB_QUERY_PATTERN = 27;

    /**
     * Shared state is built only when it is still null, so a later provider instance reuses it. If
     * an IASPApplication2 is registered with ServiceLocatorSLPF, its initialize1 runs before
     * DataModelSLPF.initInstance receives this provider. The locale receiver is registered last.
     * Returning true tells the platform that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(getContext());
        }
        IASPApplication2 asp = ServiceLocatorSLPF.get(IASPApplication2.class);
        if (asp != null) {
            asp.initialize1();
        }
        if ( URI_MATCHER == null){
            initProviderUri();
        }

        DataModelSLPF.initInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        final Context context = getContext();
        context.registerReceiver(localChangeListener, filter);

        return true;
    }

    /**
     * Registered in onCreate for ACTION_LOCALE_CHANGED. It moves the database to the new default
     * locale, then notifies the root content URI so that observers query again.
     */
    public BroadcastReceiver localChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Locale currentLocale = Locale.getDefault();	// get the current locale

            resetDbLocale(currentLocale);

            notifySender.notifyChange(CloudGatewayMediaStore.buildContentUri(""));	// internal ASPMediaStoreProvider notification
        }
    };

    /**
     * setLocale changes the LOCALIZED collator of this database, which affects sorting that
     * depends on it.
     */
    private void resetDbLocale(final Locale triggerLocale) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.setLocale(triggerLocale);
    }

    /**
     * Routes the query by URI pattern. The device-file, file-browser, trash and storage-provider
     * patterns build and return their own cursors. The other patterns only set mediaType plus an
     * extra clause and its argument, then fall through to the shared MediaInfo query at the end.
     * The optional limit query parameter, for example ?limit=20, becomes the SQL LIMIT on both
     * database paths.
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, String selection, String[] selectionArgs,
                        final String sortOrder) {
        // Stays -1 except for entry URIs, where it carries the parsed entry id into handleQuery.
        long id = -1;
        final String limit = uri.getQueryParameter("limit");

        final int patternId = URI_MATCHER.match(uri);

        String mediaType = null;
        String baseSelection = null;
        final List<String> pathSegments = uri.getPathSegments();
        Cursor cursor = null;

        Log.i(this, "query uri = " + uri + ", patternId : " + patternId);

        switch (patternId) {
            case ASP_CONTENT_PATTERN:
            case ASP_DEVICE_PATTERN:
            case ASP_FILE_PATTERN:
                mediaType = pathSegments.get(MEDIA_TYPE_PATH_SEGMENT);
                break;
            case ASP_FILE_CONTENT_PATTERN: {
                // Reads the rows of a single device. The local device, and devices whose web
                // storage type matches STORAGE_TYPE_GOOGLE_DRIVE ignoring case, read the FILES
                // table of asp.db. Any other device reads the files table of its own cloud
                // database. An unknown device, or a cloud device without a CloudStorageSync,
                // returns a null cursor.
                final long deviceId = CloudGatewayMediaStore.CloudFiles.getDeviceIdFromUri(uri);

                final DeviceSLPF device = DataModelSLPF.getInstance().getDeviceById(deviceId);
                final String localMediaType = pathSegments.get(MEDIA_TYPE_PATH_SEGMENT);
                if(device != null) {
                    if (localMediaType != null) {
                        final Long lockToken = mLock.readLock();
                        try {
                            SQLiteDatabase db = null;
                            String table = null;
                            if (deviceId == DataModelSLPF.LOCAL_DEVICE_ID || StorageProviderDatabaseHelper.STORAGE_TYPE_GOOGLE_DRIVE.equalsIgnoreCase(device.getWebStorageType())) {
                                db = dbHelper.getReadableDatabase();
                                table = "FILES";
                            } else { // From phone cloud db
                                final CloudStorageSync cloudBase = device.getCloudStorageSync();
                                if (cloudBase != null) {
                                    db = cloudBase.getReadableCloudDatabase();
                                    table = "files";
                                }
                                // hide trashed entries unless the caller filters on them
                                if (selection == null || !selection.contains("trashed")) {
                                    // The caller's clause is put in parentheses so its ORs stay
                                    // inside the filter: a=? OR b=? becomes trashed ='0' AND (a=?
                                    // OR b=?). Whether the filter applies is decided by a plain
                                    // substring test on the selection text.
                                    baseSelection = "trashed ='0'";
                                    if (selection == null) {
                                        selection = baseSelection;
                                    } else {
                                        selection = baseSelection + " AND (" + selection + ")";
                                    }
                                }
                            }
                            if (db != null) {
                                // Runs under a read token even when the database is a cloud one.
                                // The request URI itself becomes the cursor's notification URI.
                                cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder, limit);
                                if (cursor != null) {
                                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                                }
                            }
                        } catch (final Throwable t) {
                            // Any Throwable is logged and the cursor stays null. The finally block
                            // still releases the read token.
                            Log.e(this, "Error in query file pattern for Uri: " + uri.toString() + " : " + t);
                            t.printStackTrace();
                        } finally {
                            mLock.readUnlock(lockToken);
                        }
                    }
                }
                return cursor;
            }
            // The entry id is appended as the last argument to match _id=?, which the code below
            // places last in the combined clause. The # pattern ensures the segment is made of
            // digits before it is parsed into id.
            case ASP_ENTRY_PATTERN:
                mediaType = pathSegments.get(MEDIA_TYPE_PATH_SEGMENT);
                baseSelection = "_id=?";
                final String entryIdStr = pathSegments.get(ENTRY_ID_PATH_SEGMENT);
                selectionArgs = addWhereArg(selectionArgs, entryIdStr);
                id = Long.parseLong(entryIdStr);
                break;
            // Limits the result to one device: the device id segment becomes the last argument,
            // matching device_id=?.
            case ASP_DEVICE_CONTENT_PATTERN:
                mediaType = pathSegments.get(MEDIA_TYPE_PATH_SEGMENT);
                baseSelection = "device_id=?";
                selectionArgs = addWhereArg(selectionArgs, pathSegments.get(DEVICE_ID_PATH_SEGMENT));
                break;
            // Both file-browser shapes use CachedFileBrowserCursor, and the shorter
            // file_browser2/<device> form passes a null directory id. An InterruptedException
            // restores the thread's interrupt flag, and an IOException is logged; both return
            // null. No lock token is taken on this path.
            case ASP_FILE_BROWSER_2_PATTERN:
            case ASP_FILE_BROWSER_2_DEFAULT_PATTERN:
                final String directoryId;
                if (patternId == ASP_FILE_BROWSER_2_PATTERN) {
                    directoryId = CloudGatewayMediaStore.FileBrowser.FileList2.getDirectoryIdFromUri(uri);
                } else {
                    directoryId = null;
                }
                final long deviceId = CloudGatewayMediaStore.FileBrowser.FileList2.getDeviceIdFromUri(uri);
                try {
                    cursor = new CachedFileBrowserCursor(getContext(), deviceId, directoryId, projection, sortOrder,selection,selectionArgs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    Log.e(this, "Error in file browser query for Uri: " + uri.toString() + " : " + e);
                }
                return cursor;
            // The trash is browsed as the fixed directory Trash.Trash_ID of the device; the
            // caller's selection and arguments are not passed on.
            case ASP_TRASH_PATTERN:
                final long trashDeviceId = CloudGatewayMediaStore.Trash.getDeviceIdFromUri(uri);
                try {
                    cursor =  new CachedFileBrowserCursor(getContext(), trashDeviceId,
                            CloudGatewayMediaStore.Trash.Trash_ID, projection, sortOrder,null,null);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    Log.e(this, "Error in trash query for Uri: " + uri.toString() + " : " + e);
                }
                return cursor;
            // Passed whole, URI included, to StorageProviderDatabaseHelper. If no helper instance
            // is available, null is returned.
            case ASP_STORAGE_PROVIDER_DB_QUERY_PATTERN:
                StorageProviderDatabaseHelper storageProviderDbHelper = StorageProviderDatabaseHelper.getInstance(getContext());
                if(storageProviderDbHelper != null) {
                    cursor = storageProviderDbHelper.query(uri, projection, selection, selectionArgs, sortOrder);
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Shared path for content, device, file, entry and device-content URIs. With selection
        // mime_type=?, arguments [image/jpeg] and URI files/entry/7, the clause becomes
        // (mime_type=?) AND _id=? with arguments [image/jpeg, 7]. The base clause goes last
        // because addWhereArg put its argument last. With no caller selection, the base clause is
        // used alone.
        if (mediaType != null) {
            // An unregistered media type gives a null MediaInfo. The exception this causes is
            // caught below, and the query returns null.
            final MediaInfo mediaInfo = MEDIA_TYPE_TO_INFO_MAP.get(mediaType);
            final Long lockToken = mLock.readLock();
            try {
                if (selection == null) {
                    selection = baseSelection;
                } else {
                    if (baseSelection != null) {
                        selection = "(" + selection + ") AND " + baseSelection;
                    }
                }

                final SQLiteDatabase db = dbHelper.getReadableDatabase();
                final MediaInfo.MediaInfoContext mediaInfoContext = new MediaInfo.MediaInfoContext(this, db, uri, patternId, mLock);

                cursor = mediaInfo.handleQuery(mediaInfoContext, projection, selection, selectionArgs, sortOrder, null, null, limit, id);

                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            } catch (final Throwable t) {
                Log.e(this, "Error in query for Uri: " + uri.toString() + " : " + t);
                t.printStackTrace();
            } finally {
                mLock.readUnlock(lockToken);
            }
            return cursor;
        }
        return null;
    }

    /**
     * List-style URIs map to the MediaInfo content type, and entry URIs map to its entry content
     * type. Device-entry, file-content, file-browser, trash and storage-provider URIs are rejected
     * here with IllegalArgumentException.
     */
    @Override
    public String getType(final Uri uri) {
        Log.d(this,"getType for uri("+uri+")");

        boolean isEntry = false;
        final String mediaType;
        switch (URI_MATCHER.match(uri)) {
            case ASP_CONTENT_PATTERN:
            case ASP_DEVICE_CONTENT_PATTERN:
            case ASP_DEVICE_PATTERN:
            case ASP_FILE_PATTERN:
                mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                break;
            case ASP_ENTRY_PATTERN:
                mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                isEntry = true;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        final MediaInfo mediaInfo = MEDIA_TYPE_TO_INFO_MAP.get(mediaType);
        return isEntry ? mediaInfo.getEntryContentType() : mediaInfo.getContentType();
    }

    @Override
    public String[] getStreamTypes(final Uri uri, final String mimeTypeFilter) {
        String[] streamTypes = null;
        Log.d(this, "getStreamTypes for uri : " + uri + ", mimeTypeFilter : " + mimeTypeFilter);
        switch (URI_MATCHER.match(uri)) {
            case ASP_ENTRY_PATTERN:
                final String mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                final MediaInfo mediaInfo = MEDIA_TYPE_TO_INFO_MAP.get(mediaType);
                if (mediaInfo != null) {
                    final SQLiteDatabase db = dbHelper.getReadableDatabase();

                    final Long lockToken = mLock.readLock();

                    try {
                        final MediaInfo.MediaInfoContext mediaInfoContext = new MediaInfo.MediaInfoContext(this, db, uri,
                                ASP_ENTRY_PATTERN, mLock);
                        streamTypes = mediaInfo.getStreamContentType(mediaInfoContext);
                    } finally {
                        mLock.readUnlock(lockToken);
                    }
                }
                break;
        }

        if (streamTypes != null) {
            final List<String> foundTypes = new ArrayList<String>();

            for (final String type : streamTypes) {
                if (ClipDescription.compareMimeTypes(type, mimeTypeFilter)) {
                    foundTypes.add(type);
                }
            }

            return foundTypes.toArray(new String[foundTypes.size()]);
        }

        return null;
    }

    /**
     * Only read access is allowed: any mode other than exactly r throws IllegalArgumentException
     * before the URI is looked at, so rw and w also fail. Unknown media types fall back to
     * FilesMediaInfo. A FileNotFoundException is passed on to the caller. An interrupt restores
     * the thread's flag, and any other exception is printed; in both cases the result is null.
     */
    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        Log.d(this, "openFile for uri : " + uri);
        ParcelFileDescriptor result = null;
        if ("r".equals(mode) == false) {
            throw new IllegalArgumentException("Content is read-only.");
        }

        switch (URI_MATCHER.match(uri)) {
            case ASP_ENTRY_PATTERN: {
                final String mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                MediaInfo mediaInfo = MEDIA_TYPE_TO_INFO_MAP.get(mediaType);
                if (mediaInfo == null) {
                    mediaInfo = FilesMediaInfo.getInstance();
                }
                final long entryId = Long.parseLong(uri.getPathSegments().get(ENTRY_ID_PATH_SEGMENT));
                final SQLiteDatabase db = dbHelper.getReadableDatabase();

                try {
                    result = mediaInfo.openFile(
                            new MediaInfo.MediaInfoContext(this, db, uri, ASP_ENTRY_PATTERN, mLock), entryId);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (FileNotFoundException e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // The path segments are type, device, device id, entry and entry id, so
            // files/device/5/entry/42 opens entry 42 of device 5. The database is chosen as in
            // query: asp.db for the local device and for STORAGE_TYPE_GOOGLE_DRIVE, compared here
            // with exact case, and otherwise the device's cloud database. A cloud device without a
            // CloudStorageSync returns null, and an unknown device is logged and falls back to
            // asp.db.
            case ASP_DEVICE_ENTRY_PATTERN: {
                final List<String> pathSegments = uri.getPathSegments();
                final String mediaType = pathSegments.get(MEDIA_TYPE_PATH_SEGMENT);
                MediaInfo mediaInfo = MEDIA_TYPE_TO_INFO_MAP.get(mediaType);
                if (mediaInfo == null) {
                    mediaInfo = FilesMediaInfo.getInstance();
                }
                final long deviceId = Long.parseLong(pathSegments.get(DEVICE_ID_PATH_SEGMENT));
                final DeviceSLPF device = DataModelSLPF.getInstance().getDeviceById(deviceId);
                final long entryId = Long.parseLong(pathSegments.get(4));
                final SQLiteDatabase db;
                if(device != null) {
                    if (deviceId == DataModelSLPF.LOCAL_DEVICE_ID || StorageProviderDatabaseHelper.STORAGE_TYPE_GOOGLE_DRIVE.equals(device.getWebStorageType())) {
                        db = dbHelper.getReadableDatabase();
                    } else { // From phone cloud db
                        final CloudStorageSync cloudBase = device.getCloudStorageSync();
                        if (cloudBase == null) {
                            return null;
                        }
                        db = cloudBase.getReadableCloudDatabase();
                    }
                } else {
                    Log.e(this, "DeviceSLPF device =" + device);
                    db = dbHelper.getReadableDatabase();
                }
                try {
                    result = mediaInfo.openFile(new MediaInfo.MediaInfoContext(this, db, uri, ASP_DEVICE_ENTRY_PATTERN, mLock), entryId);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (FileNotFoundException e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return result;
    }

    /**
     * Dispatches in two stages. A registered CallHandler takes the call first. Otherwise the
     * method name is compared with fixed names, and anything unmatched goes to
     * ContentProvider.call. PublicApiEntry brackets the whole call, and the finally block updates
     * the calling thread's record even when a handler throws.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.d(this, "call for method : " + method + ", arg : " + arg);
        Bundle result = null;
        PublicApiEntry.enter();
        try{
            CallHandler callHandler = METHOD_TO_CALL_HANDLER_MAP.get(method);
            if (callHandler != null) {
                result = callHandler.call(getContext(), method, arg, extras);
            }else{
                result = null;
                // Sign-in status and initialisation are always reported true, and Is3boxSupported
                // always false, without checking any state.
                if (CallMethods.GetSignInStatus.NAME.equals(method) == true) {
                    result = new Bundle();
                    result.putBoolean(CallMethods.KEY_RESULT, true);
                } else if (CallMethods.Is3boxSupported.NAME.equals(method) == true) {
                    result = new Bundle();
                    result.putBoolean(CallMethods.KEY_RESULT, false);
                }else if (CallMethods.IsInitialized.NAME.equals(method) == true) {
                    result = new Bundle();
                    result.putBoolean(CallMethods.KEY_RESULT, true);
                }else if (CallMethods.SignOutOfStorageService.NAME.equals(method) == true) {
                    // arg must hold a decimal device id; anything else throws
                    // NumberFormatException out of call. The result stays null for this method.
                    final int deviceId = Integer.parseInt(arg);
                    DataModelSLPF dataModel = DataModelSLPF.getInstance();
                    DeviceSLPF device = dataModel.getDeviceById(deviceId);

                    StorageSignInOutHelper signOutHelper = new StorageSignInOutHelper(getContext());
                    signOutHelper.signOutOfStorageService(device);
                } else if (CallMethods.GetInitialSyncDoneDevices.NAME.equals(method) == true) {
                    result = new Bundle();
                    ArrayList<Integer> initialSyncDoneDeviceIdList = getInitialSyncDoneDevices();
                    result.putIntegerArrayList(CallMethods.KEY_RESULT, initialSyncDoneDeviceIdList);
                }else if (CallMethods.SetWifiOnly.NAME.equals(method) == true) {
                    try {
                        result = new Bundle();
                        if(extras != null) {
                            boolean bEnable = extras.getBoolean(CallMethods.SetWifiOnly.INTENT_ARG_ENABLE_BOOLEAN, true);
                            Log.i(this, "1 SetWifiOnly " + bEnable);
                            final SharedPreferences prefs = getContext().getSharedPreferences("slpf_pref_20", Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("RET_ENABLE_BOOLEAN",bEnable);
                            editor.apply();
                        } else {
                            IASPApplication2 asp = ServiceLocatorSLPF.get(IASPApplication2.class);
                            final SharedPreferences prefs = asp.getSharedPreferences("slpf_pref_20", Context.MODE_PRIVATE);
                            boolean bRet = prefs.getBoolean("RET_ENABLE_BOOLEAN",true);
                            Log.i(this, "2 GetWifiOnly " + bRet);
                            result.putBoolean("RET_ENABLE_BOOLEAN", bRet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = null;
                    }
                }else if (CallMethods.KeepServiceAlive.NAME.equals(method) == true) {
                    boolean bEnable = extras != null && extras.getBoolean(CallMethods.KeepServiceAlive.INTENT_ARG_ENABLE_BOOLEAN, false);
                    IASPApplication2.sKeepAliveServiceFromNativeApp = bEnable;
                    if (IASPApplication2.sInstanceExist == false && bEnable == true) {
                        getContext().startService(new Intent(getContext(), CloudManagerMainService.class));
                    }
                    Intent intent = new Intent(bEnable==true?"com.samsung.android.slinkcloud.CLOUD_APP_STARTED":"com.samsung.android.slinkcloud.CLOUD_APP_STOPPED");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    result = new Bundle();
                    result.putBoolean("RESULT", true);
                } else if(CallMethods.CancelFileTransfer.NAME.equals(method)) {
                    boolean bRet = false;
                    if (null != extras) {
                        String sessionId = extras.getString(CallMethods.CancelFileTransfer.INTENT_ARG_SESSION_ID);
                        if(null != sessionId) {
                            if(FileTransferManagerSingleton.getInstance(getContext()).checkCancelable(sessionId)){
                                bRet = true;
                                Intent intent = new Intent(FileTransferManagerSingleton.ACTION_CANCELED);
                                intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_ID, sessionId);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                                Log.d(this, "call CloudGatewayMediaStore.CallMethods.CancelFileTransfer.NAME : " + sessionId);
                            }
                        }
                    }
                    result = new Bundle();
                    result.putBoolean(CallMethods.KEY_RESULT, bRet);
                } else{
                    result = super.call(method, arg, extras);
                }
            }
        }finally {
            PublicApiEntry.leave();
        }
        return result;
    }

    /**
     * Lists the web-storage devices whose per-device preference flag is set. Each DEVICES row with
     * transport_type WEB_STORAGE is checked under a key made of a fixed prefix, _DEVICE_ID_ and
     * its id, so device 3 is looked up as ..._DEVICE_ID_3. A missing key counts as not done. No
     * lock token is taken for this read.
     */
    private ArrayList<Integer> getInitialSyncDoneDevices() {
        Log.d(this, "getInitialSyncDoneDevices()");
        ArrayList<Integer> results = new ArrayList<Integer>();

        final String[] fromColumns = { "_id" };
        final String where = "transport_type == ?";
        final String[] whereArgs = new String[] { CloudGatewayDeviceTransportType.WEB_STORAGE.name() };

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.query("DEVICES", fromColumns, where, whereArgs, null, null, null, null);
        if(cursor != null){
            final SharedPreferences prefs = ServiceLocatorSLPF.get(IASPApplication2.class)
                    .getSharedPreferences("slpf_pref_20", Context.MODE_PRIVATE);
            while (cursor.moveToNext()){
                int deviceId = cursor.getInt(0);
                StringBuilder initialSyncComNotPrefKey = new StringBuilder();
                initialSyncComNotPrefKey.append("com.bridatix.asp.sync.AspCommonUtils.INITIAL_SYNC_COMPLETE_NOTIFIED_PREF_KEY").append("_DEVICE_ID_").append(deviceId);
                if(prefs.getBoolean(initialSyncComNotPrefKey.toString(), false)){
                    results.add(deviceId);
                }
            }
            cursor.close();
        }
        Log.d(this, "getInitialSyncDoneDevices() results:" + results.toString());
        return results;
    }

    @Override
    public ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		/*
		 * Wrap the operations in a single transaction only if there are any write operations, since transactions are
		 * expensive. The results array is handed to each operation so it can use earlier results as back references.
		 */
        ContentProviderResult[] results = null;

        // A null or empty list returns null rather than an empty array.
        if (operations != null) {
            final int size = operations.size();
            if (!operations.isEmpty()) {
                boolean hasWrite = false;

                // One write operation is enough to put the whole batch under a write token and a
                // transaction. A batch made only of reads runs under a read token, with no
                // transaction.
                for (int i = 0; i < size; i++) {
                    if (operations.get(i).isWriteOperation()) {
                        hasWrite = true;
                        break;
                    }
                }
                results = new ContentProviderResult[size];

                final Long lockToken;
                if (hasWrite) {
                    final SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // The write token is taken before mCurrTransaction is published. The
                    // transaction records the calling thread, which notifyUriChangeInner uses to
                    // hold this thread's notifications until commit.
                    lockToken = mLock.writeLock();
                    mCurrTransaction = new ASPMediaStoreProviderTransaction(db);
                } else {
                    lockToken = mLock.readLock();
                }

                try {
                    if (hasWrite) {
                        mCurrTransaction.beginTransaction();
                    }
                    try {
                        for (int i = 0; i < size; i++) {
                            try {
                                // Operations run on this thread and call back into this provider's
                                // insert, update, delete or query. An
                                // OperationApplicationException is logged and rethrown, which
                                // skips setTransactionSuccessful so that endTransaction rolls
                                // back.
                                results[i] = operations.get(i).apply(this, results, i);
                            } catch (final OperationApplicationException oae) {
                                Log.e(this, "Error applying batch. Failed : " + operations.get(i) + " - " + oae);
                                throw oae;
                            }
                        }
                        if (hasWrite) {
                            mCurrTransaction.setTransactionSuccessful();
                        }
                    } finally {
                        // endTransaction fires onCommit or onRollback before mCurrTransaction is
                        // cleared. Queued URIs are therefore sent on commit and left unsent on
                        // rollback.
                        if (hasWrite) {
                            mCurrTransaction.endTransaction();
                            mCurrTransaction = null;
                        }
                    }
                } finally {
                    // Sits in the outer finally so the token is returned even when
                    // beginTransaction or endTransaction throws.
                    if (hasWrite) {
                        mLock.writeUnlock(lockToken);
                    } else {
                        mLock.readUnlock(lockToken);
                    }
                }
            }
        }

        return results;
    }

    /**
     * The table is picked from the URI text alone, without URI_MATCHER: a URI ending in device
     * writes to DEVICES, and anything else to FILES. SQLiteDatabase.insert reports -1 on failure,
     * and the check below turns that into a logged exception; the result is then null and nothing
     * is notified. On success the entry URI is built from the row id, so row 12 gives the entry
     * URI for 12, and only the request URI is notified.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        Uri result = null;
        Log.d(this,"insert for uri : "+uri);

        final String tableName;
        if (uri.toString().endsWith("device")) {
            tableName = "DEVICES";
        } else {
            tableName = "FILES";
        }

        long rowId = 0;
        final Long lockToken = mLock.writeLock();
        try {
            rowId = dbHelper.getWritableDatabase().insert(tableName, null, values);
            Log.d(this, "insert " + rowId);
            if (rowId <= 0) {
                throw new Exception("Row ID is <= 0! " + rowId);
            }
        } catch (final Exception e) {
            Log.d(this, "Insert failed for uri: " + uri + " values: " + values + ", Exception : " + e);
            e.printStackTrace();
        } finally {
            mLock.writeUnlock(lockToken);
        }

        if (rowId > 0) {
            if (uri.toString().endsWith("device")) {
                result = DeviceMediaInfo.buildEntryIdUri(rowId, "device");
            } else {
                result = FilesMediaInfo.buildEntryIdUri(rowId, "files");
            }
            notifyUriChange(uri, null, null);
        }

        return result;
    }

    /**
     * Builds the same kind of combined clause as query, then deletes through the MediaInfo under a
     * write token. Device ids are collected for notifications. Device-entry and device-content
     * URIs supply them; otherwise they are read from the matching rows before those rows are
     * deleted.
     */
    @Override
    public int delete(final Uri uri, String where, String[] whereArgs) {
        Log.d(this,"delete for uri : " + uri);
        StringBuffer additionalWhere = null;
        final ArrayList<String> deviceIds = new ArrayList<String>();
        String mediaType;
        boolean isCleanup = false;

        int deviceId = -1;

        final int patternId = URI_MATCHER.match(uri);

        switch (patternId) {
            case ASP_CONTENT_PATTERN:
            case ASP_DEVICE_PATTERN:
            case ASP_FILE_PATTERN: {
                mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                break;
            }
            case ASP_ENTRY_PATTERN: {
                mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                additionalWhere = new StringBuffer("_id=?");
                final String entryId = uri.getPathSegments().get(ENTRY_ID_PATH_SEGMENT);
                whereArgs = addWhereArg(whereArgs, entryId);

                // For the device media type the entry id is itself a device id, so the per-device
                // URI of the deleted device is notified.
                if (mediaType.equals("device")) {
                    deviceIds.add(entryId);
                }
                break;
            }
            case ASP_DEVICE_CONTENT_PATTERN: {
                mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                additionalWhere = new StringBuffer("device_id=?");
                deviceId = Integer.parseInt(uri.getPathSegments().get(DEVICE_ID_PATH_SEGMENT));
                deviceIds.add(Integer.toString(deviceId));
                whereArgs = addWhereArg(whereArgs, uri.getPathSegments().get(DEVICE_ID_PATH_SEGMENT));
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        final MediaInfo mediaInfo = MEDIA_TYPE_TO_INFO_MAP.get(mediaType);

        if (!isCleanup) {
            // When the MediaInfo supplies a filter value, media_type=? is added after any _id=? or
            // device_id=?, and its argument after theirs. For files/device/5 with filter value v,
            // the clause is device_id=? AND media_type=? with arguments [5, v].
            final String mediaTypeFilter = mediaInfo.getFilteredMediaTypeArg();
            if (mediaTypeFilter != null) {
                if (additionalWhere != null) {
                    additionalWhere.append(" AND media_type=?");
                } else {
                    additionalWhere = new StringBuffer("media_type=?");
                }
                whereArgs = addWhereArg(whereArgs, mediaTypeFilter);
            }
        }

        // The caller's clause comes first, in parentheses, then the added conditions, so the
        // placeholders follow the order of the appended arguments. For example, where a=? with [x]
        // on files/entry/7 becomes (a=?) AND _id=? with [x, 7].
        if (where == null) {
            if (additionalWhere != null) {
                where = additionalWhere.toString();
            }
        } else {
            if (additionalWhere != null) {
                where = "(" + where + ") AND " + additionalWhere;
            }
        }

        int count = 0;
        final Long lockToken = mLock.writeLock();
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final MediaInfo.MediaInfoContext mediaInfoContext = new MediaInfo.MediaInfoContext(this, db, uri, patternId,
                    mLock);
            if (isCleanup) {
                count = mediaInfo.handleOrphanCleanup(mediaInfoContext, where, whereArgs, deviceId);
            } else {
                // Affected device ids have to be read before handleDelete removes the rows that
                // carry them.
                if (deviceIds.size() == 0) {
                    mediaInfo.getAffectedDeviceIds(mediaInfoContext, where, whereArgs, deviceIds);
                }
                count = mediaInfo.handleDelete(mediaInfoContext, where, whereArgs, true);
            }
        } finally {
            mLock.writeUnlock(lockToken);
        }

        // Nothing is notified when no row was deleted. Otherwise the MediaInfo URI and each
        // per-device URI are notified, plus the root content URI when any device id is known.
        if (count > 0) {
            if (!isCleanup) {
                notifyUriChange(null, mediaInfo, deviceIds);
                if (!deviceIds.isEmpty()) {
                    notifyUriChange(CloudGatewayMediaStore.buildContentUri(""), null, null);
                }
            }
        }

        return count;
    }

    /**
     * Returns a new array one element longer with whereArg last, which lines it up with a
     * placeholder added at the end of the clause. For example, [a, b] plus c gives [a, b, c]. A
     * null origWhereArgs gives a one-element array, and a null whereArg returns origWhereArgs
     * unchanged.
     */
    @SuppressWarnings("SameParameterValue")
    private static String[] addWhereArg(String[] origWhereArgs, final String whereArg) {
        if (whereArg != null) {
            final String[] result = new String[origWhereArgs == null ? 1 : origWhereArgs.length + 1];
            if (origWhereArgs != null) {
                System.arraycopy(origWhereArgs, 0, result, 0, origWhereArgs.length);
            }
            result[result.length - 1] = whereArg;
            origWhereArgs = result;
        }
        return origWhereArgs;
    }

    /**
     * Builds the clause the same way delete does, and passes the entry id to handleUpdate as
     * recordId (0 for non-entry URIs). Device ids are collected after the update: from the URI for
     * device-content URIs, otherwise from the device_id being written, otherwise by querying the
     * rows that match the clause. The request URI, the MediaInfo URI and each device URI are
     * notified only when a row changed.
     */
    @Override
    public int update(final Uri uri, final ContentValues values, String where, String[] whereArgs) {
        Log.d(this,"update for uri : " + uri);
        StringBuffer additionalWhere = null;
        final ArrayList<String> deviceIds = new ArrayList<String>();
        String mediaType;
        long recordId = 0;

        final int patternId = URI_MATCHER.match(uri);

        switch (patternId) {
            case ASP_CONTENT_PATTERN:
            case ASP_DEVICE_PATTERN:
            case ASP_FILE_PATTERN: {
                mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                break;
            }
            case ASP_ENTRY_PATTERN: {
                mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                additionalWhere = new StringBuffer("_id=?");
                recordId = Long.parseLong(uri.getPathSegments().get(ENTRY_ID_PATH_SEGMENT));
                whereArgs = addWhereArg(whereArgs, Long.toString(recordId));
                break;
            }
            case ASP_DEVICE_CONTENT_PATTERN: {
                mediaType = uri.getPathSegments().get(MEDIA_TYPE_PATH_SEGMENT);
                additionalWhere = new StringBuffer("device_id=?");
                final String deviceId = uri.getPathSegments().get(DEVICE_ID_PATH_SEGMENT);

                deviceIds.add(deviceId);

                whereArgs = addWhereArg(whereArgs, deviceId);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        final MediaInfo mediaInfo = MEDIA_TYPE_TO_INFO_MAP.get(mediaType);

        final String mediaTypeFilter = mediaInfo.getFilteredMediaTypeArg();
        if (mediaTypeFilter != null) {
            if (additionalWhere != null) {
                additionalWhere.append(" AND media_type=?");
            } else {
                additionalWhere = new StringBuffer("media_type=?");
            }
            whereArgs = addWhereArg(whereArgs, mediaTypeFilter);
        }

        if (where == null) {
            if (additionalWhere != null) {
                where = additionalWhere.toString();
            }
        } else {
            if (additionalWhere != null) {
                where = "(" + where + ") AND " + additionalWhere;
            }
        }

        int count = 0;
        final Long lockToken = mLock.writeLock();
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final MediaInfo.MediaInfoContext mediaInfoContext = new MediaInfo.MediaInfoContext(this, db, uri, patternId,
                    mLock);
            count = mediaInfo.handleUpdate(mediaInfoContext, values, where, whereArgs, recordId, values);

            if(deviceIds.isEmpty()) {
                final String deviceId = values.getAsString("device_id");
                if (deviceId != null) {
                    deviceIds.add(deviceId);
                } else {
                    mediaInfo.getAffectedDeviceIds(mediaInfoContext, where, whereArgs, deviceIds);
                }
            }
        } finally {
            mLock.writeUnlock(lockToken);
        }

        if (count > 0) {
            notifyUriChange(uri, mediaInfo, deviceIds);
        }

        return count;
    }

    /**
     * Notifies the given URI first. The MediaInfo content URI is then notified unless it is a text
     * prefix of the given URI, which avoids a second notice for a URI nested under it. Each device
     * id string is parsed as a long and its per-device URI notified; an id that is not a number
     * throws NumberFormatException.
     */
    private void notifyUriChange(final Uri uri, final MediaInfo mediaInfo, final Collection<String> deviceIds) {
        if (uri != null) {
            notifyUriChangeInner(uri);
        }

        if (mediaInfo != null) {
            Uri temp = mediaInfo.getContentUri();
            if (uri == null || !uri.toString().startsWith(temp.toString())) {
                notifyUriChangeInner(temp);
            }

            if (deviceIds != null) {
                for (final String stringId : deviceIds) {
                    final long deviceId = Long.parseLong(stringId);
                    temp = mediaInfo.getContentUriForDevice(deviceId);
                    notifyUriChangeInner(temp);
                }
            }
        }
    }

    /**
     * URIs sent during a batch go into a set, so a URI changed by many operations is sent once at
     * commit. Other threads keep sending immediately through NotifySender, even while a batch
     * runs.
     */
    private void notifyUriChangeInner(final Uri uri) {
        // only the thread running the batch notifies through its transaction
        final ASPMediaStoreProviderTransaction transaction = mCurrTransaction;
        if (transaction != null && transaction.mThread == Thread.currentThread()) {
            transaction.putChangeUri(uri);
        } else {
            notifySender.notifyChange(uri);
        }
    }

    /**
     * Closes the static helper, shared by every instance, while holding a write token.
     */
    @Override
    public void shutdown() {
        final Long lockToken = mLock.writeLock();
        try {
            dbHelper.close();
        } finally {
            mLock.writeUnlock(lockToken);
        }
    }

    /**
     * Ties one SQLite transaction to the thread that created it and collects notification URIs
     * while the transaction is open. It registers itself as the transaction listener, so
     * SQLiteDatabase calls onBegin, onCommit and onRollback on it.
     */
    protected final class ASPMediaStoreProviderTransaction implements SQLiteTransactionListener {

        private final SQLiteDatabase mDb;

        /**
         * Captured at construction, which applyBatch performs on the batch's own thread.
         */
        private final Thread mThread = Thread.currentThread();

        private final ArrayList<Pair<MediaInfo, Object>> mediaInfoTransactions = new ArrayList<Pair<MediaInfo, Object>>();

        private final HashSet<Uri> mPendingNotificationUris = new HashSet<Uri>();

        public ASPMediaStoreProviderTransaction(final SQLiteDatabase db) {
            mDb = db;
        }

        public void beginTransaction() {
            mDb.beginTransactionWithListener(this);
        }

        public void setTransactionSuccessful() {
            mDb.setTransactionSuccessful();
        }

        public void endTransaction() {
            mDb.endTransaction();
        }

        /**
         * Clears anything left from an earlier transaction before this batch starts recording.
         */
        @Override
        public void onBegin() {
            mediaInfoTransactions.clear();
            mPendingNotificationUris.clear();
        }

        /**
         * Runs inside endTransaction after a successful batch. Each MediaInfo recorded for the
         * transaction is told about the commit first, then each pending URI is handed to
         * NotifySender.
         */
        @Override
        public void onCommit() {
            for (final Pair<MediaInfo, Object> pair : mediaInfoTransactions) {
                pair.first.commitTransaction(ASPMediaStoreProvider.this, mDb, pair.second);
            }

            for (final Uri uri : mPendingNotificationUris) {
                notifySender.notifyChange(uri);
            }
        }

        /**
         * Pending URIs are not sent on rollback.
         */
        @Override
        public void onRollback() {
            for (final Pair<MediaInfo, Object> pair : mediaInfoTransactions) {
                pair.first.failedTransaction(ASPMediaStoreProvider.this, mDb, pair.second);
            }
        }

        public void putChangeUri(final Uri uri) {
            mPendingNotificationUris.add(uri);
        }
    }

	/* The embedded SQLite database */

    private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * SQLiteOpenHelper compares this with the version stored in asp.db: a higher value runs
         * onUpgrade and a lower one runs onDowngrade.
         */
        private static final int DATABASE_VERSION = 30019;

        /**
         * Held weakly so the graph can be collected once schema work is done; getDependencyGraph
         * builds a new one when the reference has been cleared.
         */
        private WeakReference<DependencyGraph> mDependencyGraph;

        public DatabaseHelper(final Context context) {
            super(context, "asp.db", null, DATABASE_VERSION);
        }

        private DependencyGraph getDependencyGraph() {
            DependencyGraph result = null;

            if (mDependencyGraph != null) {
                result = mDependencyGraph.get();
            }

            if (result == null) {
                result = new DependencyGraph();
                mDependencyGraph = new WeakReference<DependencyGraph>(result);
            }

            return result;
        }

        /**
         * Builds a fresh schema: tables first, then the indexes on device_id, source_media_id and
         * mime_type, then the trigger, and finally the views, which need their tables to exist.
         * The thumbnail cache is cleared as part of creating the empty database.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            final DependencyGraph graph = getDependencyGraph();
            graph.createAllTables(db);

            logAndExecCmd(db, createSingleFieldIndex("FILES_DEVICE_ID_IDX", "FILES", "device_id"));
            logAndExecCmd(db, createSingleFieldIndex("FILES_SRC_MDA_IDX", "FILES", "source_media_id"));
            logAndExecCmd(db, createSingleFieldIndex("FILES_MIME_TYPE_IDX", "FILES", "mime_type"));
            logAndExecCmd(db, createDeviceDeleteTrigger());

            final ArrayList<String> allViewsDependencyList = graph.getAllViewsDependencyList();
            graph.createAllViewInDependencyList(db, allViewsDependencyList);

            AspThumbnailCache.getInstance(getContext()).clearCache();
        }

        /**
         * Wipes the database. Views are dropped in reverse dependency order, then the tables,
         * whose indexes and trigger go with them in SQLite. onCreate then rebuilds everything and
         * the version is set, so all rows are lost.
         */
        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Log.d(this, "Downgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            final DependencyGraph graph = getDependencyGraph();

            final ArrayList<String> allViewsDependencyList = graph.getAllViewsDependencyList();
            graph.dropAllViewsInDependencyList(db, allViewsDependencyList);
            graph.dropAllTables(db);
            onCreate(db);
            db.setVersion(DATABASE_VERSION);
        }

        /**
         * Upgrades change only views. Each step marks the views whose definition changed; the
         * marked list is dropped in reverse and created again in order. Coming from 30018,
         * FILES_VIEW is rebuilt while the tables and their data stay. Any SQLiteException falls
         * back to onDowngrade, which wipes and recreates the database.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Log.d(this,"onUpgrade() - oldVersion : " + oldVersion + ", newVersion : " + newVersion);
            // DATABASE_VERSION is 30019, so for this helper the guard always lets the upgrade
            // steps run.
            if (newVersion != 1) {
                try {
                    final DependencyGraph graph = getDependencyGraph();
                    final ArrayList<String> viewChangeList = new ArrayList<String>();
                    if (oldVersion < OldVersions.Ver30018.getVersionNum()) {
                    }
                    if (oldVersion < OldVersions.Ver30019.getVersionNum()) {
                        graph.markViewChanged("FILES_VIEW", viewChangeList);
                    }
                    graph.dropAllViewsInDependencyList(db, viewChangeList);
                    graph.createAllViewInDependencyList(db, viewChangeList);

                    db.setVersion(DATABASE_VERSION);
                } catch (final SQLiteException eFromTheDb) {
                    Log.w(this, "Failed to upgrade database, will perform wipe. - " + eFromTheDb);
                    onDowngrade(db, oldVersion, newVersion);
                }
            }
        }

        private void dropTable(final SQLiteDatabase db, final String tableName) {
            final String sql = "DROP TABLE IF EXISTS " + tableName + ";";
            logAndExecCmd(db, sql);
        }

        private void dropView(final SQLiteDatabase db, final String viewName) {
            final String sql = "DROP VIEW IF EXISTS " + viewName + ";";
            logAndExecCmd(db, sql);
        }

        private void dropIndex(final SQLiteDatabase db, final String indexName) {
            final String sql = "DROP INDEX IF EXISTS " + indexName + ";";
            logAndExecCmd(db, sql);
        }

        private void dropTrigger(final SQLiteDatabase db, final String triggerName) {
            final String sql = "DROP TRIGGER IF EXISTS " + triggerName + ";";
            logAndExecCmd(db, sql);
        }

        /**
         * Every schema statement passes through here so it is logged before execSQL. An SQL error
         * propagates to the caller; onUpgrade catches it as SQLiteException.
         */
        private void logAndExecCmd(final SQLiteDatabase db, final String cmd) {
            Log.d(this, "logAndExecCmd : " + cmd);
            db.execSQL(cmd);
        }

        /**
         * Column defaults: transport_type falls back to UNKNOWN, and device_priority to
         * Integer.MAX_VALUE, which is 2147483647.
         */
        private String createDevicesTable() {
            return "CREATE TABLE IF NOT EXISTS DEVICES (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "alias_name TEXT," +
                    "transport_type TEXT DEFAULT '" + CloudGatewayDeviceTransportType.UNKNOWN.name() + "'," +
                    "device_priority INTEGER DEFAULT 2147483647," +
                    "web_storage_type TEXT," +
                    "web_storage_user_id TEXT," +
                    "web_storage_is_signed_in_id INTEGER," +
                    "web_storage_total_capacity_id INTEGER," +
                    "web_storage_used_capacity_id INTEGER," +
                    "server_sort_key INTEGER," +
                    "network_mode TEXT," +
                    "is_syncing INTEGER," +
                    "web_storage_enable_sync INTEGER," +
                    "max_num_tx_connection INTEGER," +
                    "oAuth_webview_js TEXT" + ");";
        }

        /**
         * is_loading defaults to 0. device_id is indexed by FILES_DEVICE_ID_IDX and matched by the
         * device_id=? clauses and the device_delete trigger.
         */
        private String createFilesTable() {
            return "CREATE TABLE IF NOT EXISTS FILES (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "device_id INTEGER," +
                    "source_media_id TEXT," +
                    "date_added INTEGER," +
                    "date_modified INTEGER," +
                    "_data TEXT," +
                    "mime_type TEXT," +
                    "_size INTEGER," +
                    "media_type INTEGER," +
                    "full_uri TEXT," +
                    "thumbnail_uri TEXT," +
                    "_display_name TEXT," +
                    "parent_cloud_id TEXT," +
                    "width INTEGER," +
                    "height INTEGER," +
                    "orientation INTEGER," +
                    "is_loading INTEGER DEFAULT 0" + ");";
        }

        /** The FILES rows with their device's transport_type; this device has no DEVICES row and is LOCAL. */
        private String createFilesView() {
            return "CREATE VIEW IF NOT EXISTS FILES_VIEW AS SELECT FILES.*, ifnull(DEVICES.transport_type, '"
                    + CloudGatewayDeviceTransportType.LOCAL.name() + "') AS transport_type"
                    + " FROM FILES LEFT JOIN DEVICES ON DEVICES._id=FILES.device_id;";
        }

        private String createSingleFieldIndex(final String indexName, final String tableName, final String fieldName) {
            return "CREATE INDEX IF NOT EXISTS " + indexName + " ON " + tableName
                    + "(" + fieldName + ");";
        }

        /**
         * A DEVICES row deleted by any statement takes its FILES rows with it in the same
         * statement.
         */
        private String createDeviceDeleteTrigger() {
            return "CREATE TRIGGER IF NOT EXISTS device_delete AFTER DELETE ON DEVICES"
                    + " FOR EACH ROW BEGIN DELETE FROM FILES"
                    + " WHERE device_id=OLD._id; END;";
        }

        /**
         * Holds tables and views, each mapped to a pair of related names and the SQL that creates
         * it. It turns the view entries into an order for creating and dropping them.
         */
        private class DependencyGraph {
            private final HashMap<String, Pair<String[], String>> mTableGraph;
            private final HashMap<String, Pair<String[], String>> mViewGraph;

            public DependencyGraph() {
                mTableGraph = new HashMap<String, Pair<String[], String>>();
                mViewGraph = new HashMap<String, Pair<String[], String>>();

                final String[] nil = new String[0];
                addToTableGraph("DEVICES", nil, createDevicesTable());
                addToTableGraph("FILES", nil, createFilesTable());
                mViewGraph.put("FILES_VIEW", new Pair<String[], String>(nil, createFilesView()));
            }

            /**
             * Rejects a key registered twice and a table that lists itself.
             */
            private void addToTableGraph(final String key, final String[] value, final String tableCreationSql) {
                if (mTableGraph.containsKey(key)) {
                    throw new IllegalStateException("Key: " + key
                            + " already exists in dependency graph. Check your code.");
                }

                if (ArrayUtils.contains(value, key)) {
                    throw new IllegalArgumentException("Circular dependency. Key: " + key
                            + " cannot depend on itself. Check your code.");
                }

                mTableGraph.put(key, new Pair<String[], String>(value, tableCreationSql));
            }

            /**
             * Inserts viewName into viewChangeList ahead of every name in its own list, recursing
             * so those are placed first, and returns its position. A name already in the list
             * returns its index unchanged. If A lists B, B is appended at 0, then A is inserted at
             * min(1, 0)=0, giving [A, B]: A is created before B and dropped after it. An
             * unregistered name throws IllegalArgumentException.
             */
            public int markViewChanged(final String viewName, final ArrayList<String> viewChangeList) {
                int pos = viewChangeList.indexOf(viewName);

                if (pos < 0) {
                    pos = Integer.MAX_VALUE;

                    final Pair<String[], String> dependants = mViewGraph.get(viewName);

                    if (dependants == null) {
                        throw new IllegalArgumentException("View: " + viewName + " not find in view graph.");
                    }
                    for (String dependant : dependants.first) {
                        final int tempPos = markViewChanged(dependant, viewChangeList);
                        pos = Math.min(pos, tempPos);
                    }

                    pos = Math.min(viewChangeList.size(), pos);

                    viewChangeList.add(pos, viewName);
                }

                return pos;
            }

            /**
             * Marks every registered view into an empty list, giving the full order that onCreate
             * and onDowngrade use. HashMap iteration order only settles the relative place of
             * views that are not linked to each other.
             */
            public ArrayList<String> getAllViewsDependencyList() {
                final ArrayList<String> result = new ArrayList<String>(mViewGraph.size());

                for (final String viewName : mViewGraph.keySet()) {
                    markViewChanged(viewName, result);
                }

                return result;
            }

            /**
             * Tables are created in HashMap key order, which is unspecified. The dependency lists
             * are not read here, and both registered tables list none.
             */
            public void createAllTables(final SQLiteDatabase db) {
                for (final String key : mTableGraph.keySet()) {
                    final Pair<String[], String> data = mTableGraph.get(key);
                    logAndExecCmd(db, data.second);
                }
            }

            public void dropAllTables(final SQLiteDatabase db) {
                for (final String key : mTableGraph.keySet()) {
                    dropTable(db, key);
                }
            }

            /**
             * Walks the list backwards, so views created later are dropped first.
             */
            public void dropAllViewsInDependencyList(final SQLiteDatabase db, final ArrayList<String> dependancyList) throws SQLiteException {
                for (int i = dependancyList.size() - 1; i >= 0; --i) {
                    dropView(db, dependancyList.get(i));
                }
            }

            /**
             * Walks the list forwards; names missing from mViewGraph are skipped.
             */
            public void createAllViewInDependencyList(final SQLiteDatabase db, final ArrayList<String> dependancyList) throws SQLiteException {
                for (int i = 0; i < dependancyList.size(); ++i) {
                    final Pair<String[], String> data = mViewGraph.get(dependancyList.get(i));
                    if (data != null) {
                        logAndExecCmd(db, data.second);
                    }
                }
            }
        }
    }

    /**
     * Schema version numbers that onUpgrade compares with the stored version to pick its steps.
     */
    private enum OldVersions {
        Ver30017(30017),
        Ver30018(30018),
        Ver30019(30019);

        private int versionNum;
        private OldVersions(int version) {
            versionNum = version;
        }

        public int getVersionNum() {
            return versionNum;
        }

    }

    /**
     * Throttles ContentResolver notifications per URI. A URI is sent at once if more than
     * THROTTLE_TIME (one second) has passed since its last send; otherwise a burst is folded into
     * one delayed send. notifyChange only posts a message, so all bookkeeping happens in
     * handleMessage on the handler's thread.
     */
    private class NotifySender {

        private static final int NOTIFY = 1;
        private static final int NOTIFY_DELAYED = 2;
        private static final long THROTTLE_TIME = 1000L;
        private final Handler handler;

        public NotifySender() {
            try {
                handler = HandlerFactorySLPF.getInstance().start("NotifySender", new HandlerCallback());
            } catch (InterruptedException e) {
                throw new RuntimeException("Trouble starting handler for NotifySender", e);
            }
        }

        public void notifyChange(final Uri uri) {
            handler.sendMessage(handler.obtainMessage(NOTIFY, uri));
        }

        private class HandlerCallback implements Handler.Callback {

            /**
             * Remembers the last ten URIs. An evicted URI starts again with lastSentTime 0, so its
             * next change is sent at once unless less than a second has passed since boot. An
             * evicted Info that has a pending delayed message is still sent, because the message
             * holds the Info itself.
             */
            private final LruCache<Uri, Info> uriToInfoMap = new LruCache<Uri, Info>(10);

            @Override
            public boolean handleMessage(final Message msg) {
                boolean result = true;
                final long currentTime = SystemClock.elapsedRealtime();
                switch (msg.what) {
                    case NOTIFY: {
                        final Uri uri = (Uri) msg.obj;
                        Info info = uriToInfoMap.get(uri);
                        if (info == null) {
                            info = new Info();
                            info.uri = uri;
                            uriToInfoMap.put(uri, info);
                        }

                        // Worked example with a send at time t: the first change is sent and
                        // stamped t. A change at t+300 has timeDiff 300, so a delayed send is
                        // scheduled after min(|1000-300|, 1000) = 700 ms, landing near t+1000. A
                        // change at t+500 finds delayedNotiScheduled set and is dropped, since the
                        // pending send covers it. A change more than 1000 ms after the last send
                        // goes out immediately.
                        final long timeDiff = currentTime - info.lastSentTime;
                        Log.d(this, "lastTimeSent : " + info.lastSentTime + ", timeDiff : " + timeDiff + ", uri : " + uri);
                        if (timeDiff > THROTTLE_TIME) {
                            info.lastSentTime = currentTime;
                            sendNoti(info);
                        } else if (info.delayedNotiScheduled) {
                            Log.d(this, "ignoring noti for " + uri);
                        } else {
                            final long delay = Math.min(Math.abs(THROTTLE_TIME - timeDiff), THROTTLE_TIME);
                            Log.d(this, "delaying noti for " + uri + " by " + delay);
                            info.delayedNotiScheduled = true;
                            handler.sendMessageDelayed(handler.obtainMessage(NOTIFY_DELAYED, info), delay);
                        }
                        break;
                    }
                    // Sends the folded notification and stamps the time, so changes within the
                    // next second are delayed again.
                    case NOTIFY_DELAYED: {
                        final Info info = (Info) msg.obj;
                        info.lastSentTime = currentTime;
                        info.delayedNotiScheduled = false;
                        sendNoti(info);
                        break;
                    }
                    default:
                        result = false;
                        break;
                }
                return result;
            }

            /**
             * A null observer means no registered observer of the URI is left out of the
             * notification.
             */
            private void sendNoti(final Info info) {
                Log.d(this, "Notifying change on URI: " + info.uri);
                getContext().getContentResolver().notifyChange(info.uri, null);
            }

            /**
             * Per-URI state. lastSentTime is measured with SystemClock.elapsedRealtime and starts
             * at 0.
             */
            private class Info {
                private Uri uri;
                private long lastSentTime;
                private boolean delayedNotiScheduled;
            }
        }
    }

    /**
     * Keeps one record, with a nesting counter, for each thread currently inside call. Records are
     * equal when they belong to the same thread, so indexOf finds the calling thread's record. The
     * static list is guarded by the class lock that the synchronized methods hold.
     */
    private static class PublicApiEntry {
        private final Thread mThread;
        private int mCount;

        private static ArrayList<PublicApiEntry> sEntered = new ArrayList<PublicApiEntry>();

        private PublicApiEntry() {
            mThread = Thread.currentThread();
            mCount = 0;
        }

        /**
         * A thread's first entry adds a new record with count 0; a thread that already has a
         * record gets its count raised instead.
         */
        public static synchronized void enter() {
            final PublicApiEntry entry = new PublicApiEntry();
            final int found = sEntered.indexOf(entry);
            if (found >= 0) {
                sEntered.get(found).mCount++;
            } else {
                sEntered.add(entry);
            }
        }

        /**
         * Removes the thread's record once its count is 1 or less, and otherwise lowers the count.
         * A thread with no record is ignored.
         */
        public static synchronized void leave() {
            final PublicApiEntry entry = new PublicApiEntry();
            final int found = sEntered.indexOf(entry);
            if (found >= 0) {
                final PublicApiEntry entered = sEntered.get(found);
                if (entered.mCount <= 1) {
                    sEntered.remove(found);
                } else {
                    entered.mCount--;
                }
            }
        }

        /**
         * Hash code and equality both depend only on the thread, which keeps them consistent with
         * each other.
         */
        @Override
        public int hashCode() {
            return mThread.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            final boolean result;
            if (o == null) {
                result = false;
            } else if (o == this) {
                result = true;
            } else {
                final PublicApiEntry other = (PublicApiEntry) o;
                result = other.mThread.equals(mThread);
            }
            return result;
        }
    }
}
