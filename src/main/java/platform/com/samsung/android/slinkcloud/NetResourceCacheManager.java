/*
 * Keeps byte payloads fetched over the network in files under a private app directory, with one
 * SQLite row per entry recording the file name, times, sizes, MIME type and the device id, URI and
 * optional parameter they came from. saveCache, loadCache, checkExist and getCheckTime all build
 * the same text key from device id, URI and parameter, so they address one row per combination,
 * while deleteCache filters on the separate device, URI and parameter columns. Database work runs
 * under one shared lock. After a successful file write, saveCache may submit a background job, at
 * most once per 12 hours, that evicts least recently used entries once the directory reaches
 * 100MB.
 */
package platform.com.samsung.android.slinkcloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridatix.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import uicommon.com.mfluent.asp.util.CachedExecutorService;

/**
 * Reached through getInstance as one process-wide instance, though the constructor is public;
 * every instance shares the static database helper and the same cache directory.
 */
public class NetResourceCacheManager {

    private static final String CACHE_DIR_NAME = "netres_cache";
    private static final String DATABASE_NAME = "asp_cache.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CACHE = "cache_table";
    private static final String COLUMNS_KEY = "KEY";
    private static final String COLUMNS_LAST_MODIFIED_TIME = "last_modified_time";
    private static final String COLUMNS_UPDATED_TIME = "updated_time";
    /**
     * Stored under the name checked_time; set on save and refreshed on every loadCache hit, it is
     * the least-recently-used order the background job evicts by. The updated and used times hold
     * Unix seconds, while last_modified_time holds whatever value the caller gave saveCache.
     */
    private static final String COLUMNS_USED_TIME = "checked_time";
    private static final String COLUMNS_ORIGINAL_SIZE = "original_size";
    private static final String COLUMNS_CACHED_SIZE = "cached_size";
    private static final String COLUMNS_FILE_ID = "asp_id";
    /**
     * Holds only the bare file name; every reader prepends mBaseDirName and a slash to reach the
     * file.
     */
    private static final String COLUMNS_FILE_NAME = "filename";
    private static final String COLUMNS_MIME_TYPE = "mime_type";
    private static final String COLUMNS_DEVICE_ID = "device_id";
    private static final String COLUMNS_URI = "uri";
    private static final String COLUMNS_URI_PARAM = "uri_param";
    private static final String COLUMNS_NAME = "name";
    private static final String COLUMNS_ETC = "etc";

    /**
     * Eviction starts only when the directory reaches MAX and then deletes entries until the
     * running total drops below NORMAL, so a run that starts at 100MB aims to end under 50MB.
     */
    private static final int MAX_NETRES_CACHE_SIZE = 104857600; // 100MB
    private static final int NORMAL_NETRES_CACHE_SIZE = 52428800; // 50MB
    // setting 12 hours
    private static final int BGTHREAD_INTERVAL_MSEC = 1000 * 60 * 60 * 12;

    // count of files or loop passes before the background job throttles or stops
    private static final int MAX_BGTHREAD_THROTTLE = 1000;

    /**
     * Run by the helper's onCreate on first open; the key column is the primary key, so there is
     * at most one row per key.
     */
    private static final String TABLE_CACHE_CREATE =
            "CREATE TABLE " + TABLE_CACHE + "("
                    + COLUMNS_KEY + " TEXT PRIMARY KEY, "
                    + COLUMNS_UPDATED_TIME + " INTEGER, "
                    + COLUMNS_USED_TIME + " INTEGER, "
                    + COLUMNS_LAST_MODIFIED_TIME + " INTEGER, "
                    + COLUMNS_FILE_ID + " INTEGER, "
                    + COLUMNS_FILE_NAME + " TEXT, "
                    + COLUMNS_ORIGINAL_SIZE + " INTEGER, "
                    + COLUMNS_CACHED_SIZE + " INTEGER, "
                    + COLUMNS_MIME_TYPE + " TEXT, "
                    + COLUMNS_DEVICE_ID + " INTEGER, "
                    + COLUMNS_URI + " TEXT, "
                    + COLUMNS_URI_PARAM + " TEXT, "
                    + COLUMNS_NAME + " TEXT, "
                    + COLUMNS_ETC + " TEXT"
                    + ")";

    private static final String TABLE_CACHE_DROP = "DROP TABLE IF EXISTS " + TABLE_CACHE;

    /**
     * Set lazily by getInstance; the Context of the first call is the one kept.
     */
    private static NetResourceCacheManager mInstance = null;

    private Context mContext = null;

    /**
     * Static so every instance opens the same database file through one helper; created only by
     * the first constructor call.
     */
    private static CacheDBHelper mDBHelper;

    private SQLiteDatabase mDB;

    /**
     * Guards every database query and update, and in saveCache the choice of a temp file name
     * together with the write, so two saves cannot claim the same unused name; the file read in
     * loadCache and the folder size scan run outside it.
     */
    private final ReentrantLock mCacheSync = new ReentrantLock();

    /**
     * Placeholder used until the constructor replaces it with the absolute path returned by
     * getDir.
     */
    private String mBaseDirName = "dummdirectory";

    private long nLastChangeTime = 0L;

    /**
     * Future of the most recent eviction job; checkNeedBGJob inspects it so a second job is never
     * submitted while one is pending or running.
     */
    private Future<Void> mBgJob = null;

    /**
     * Opens the writable database, which runs the helper's onCreate on first use, then resolves
     * the cache directory through getDir; if that returned null, mBaseDirName keeps its
     * placeholder.
     */
    public NetResourceCacheManager(Context context) {
        mContext = context;

        if (mDBHelper == null) {
            mDBHelper = new CacheDBHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        }

        if (mDB == null) {
            mDB = mDBHelper.getWritableDatabase();
        }

        File baseDir = mContext.getDir(CACHE_DIR_NAME, Context.MODE_PRIVATE);

        if (baseDir != null) {
            mBaseDirName = baseDir.getAbsolutePath();
            Log.i(this, "NetResourceCacheManager() - mBaseDirName : " + mBaseDirName);
        }
    }

    /**
     * Joins device id, URI and optional parameter with underscores, e.g. device 3, URI "a/b",
     * parameter "w=64" gives "3_a/b_w=64", and a null parameter gives "3_a/b". Lookups match
     * stored rows only when both sides build the key here.
     */
    private String makeKeyColumn(String strUri, String strParam, int nDevId) {
        StringBuffer strRet = new StringBuffer(nDevId + "_" + strUri);

        if (strParam != null) {
            strRet.append("_" + strParam);
        }

        return strRet.toString();
    }

    /**
     * Takes the key's hash code made non-negative in a long, so Integer.MIN_VALUE becomes
     * 2147483648, and tries data_<hash>.tmp, then data_<hash>_1.tmp, data_<hash>_2.tmp and so on
     * until a name is free. Each save therefore gets a new file even for an existing key, and
     * saveCache removes the old one. The file is not created here.
     */
    private File makeTmpFileUsingKey(String strKey) {
        long nHash = (long) strKey.hashCode();

        if (nHash < 0) {
            nHash = -nHash;
        }

        String strTmpFileName = mBaseDirName + "/data_" + nHash + ".tmp";
        File file = new File(strTmpFileName);
        int nCount = 1;
        // make unique filename
        while (file.exists()) {
            strTmpFileName = mBaseDirName + "/data_" + nHash + "_" + nCount + ".tmp";
            file = new File(strTmpFileName);
            nCount++;
        }

        return file;
    }

    /**
     * Returns true only when it submitted a new eviction job to the shared executor; a job still
     * pending or running blocks submission whatever time has passed.
     */
    private boolean checkNeedBGJob() {
        boolean bRet = false;

        // skip while a previous job is still running
        if (mBgJob != null && !mBgJob.isCancelled() && !mBgJob.isDone()) {
            return bRet;
        }

        long nCurTime = System.currentTimeMillis();

        // nLastChangeTime records when the last job was submitted, so a job starts on the first
        // save and then on the first save more than 12 hours after the previous job.
        if (nLastChangeTime == 0L || nCurTime > nLastChangeTime + BGTHREAD_INTERVAL_MSEC) {
            bRet = true;
        }

        if (bRet) {
            mBgJob = CachedExecutorService.getInstance().submit(new CheckCacheBackgroudJob());
            nLastChangeTime = nCurTime;
        }

        return bRet;
    }

    /**
     * Sums the lengths of regular files directly inside strPath; subdirectories count toward the
     * throttle but add neither their size nor their contents. A missing or unlistable directory
     * yields 0, and an exception, including an interrupt during the sleep, returns the sum
     * gathered so far.
     */
    private long getFolderSize(String strPath, boolean isInBGJob) {
        long nTotalSize = 0L;
        int nCount = 0;

        try {
            File file = new File(strPath);
            File[] childFileList = file.listFiles();
            if (childFileList == null) {
                return 0;
            }
            for (File childFile : childFileList) {
                if (!childFile.isDirectory()) {
                    nTotalSize += childFile.length();
                }
                nCount++;

                // In the background job this pauses 100ms once more than 1000 entries have been
                // scanned and restarts the count, so a directory of 3000 files pauses twice, after
                // entries 1001 and 2002.
                if (nCount > MAX_BGTHREAD_THROTTLE && isInBGJob) {
                    nCount = 0;
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            Log.e(this, "getFolderSize() - Exception error during CheckCacheBackgroudJob : " + e);
        }

        return nTotalSize;
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the static helper that other instances share too; this runs only if the garbage
        // collector finalizes the object.
        try {
            if (mDBHelper != null) {
                mDBHelper.close();
            }

            if (mBgJob != null && !mBgJob.isCancelled() && mBgJob.isDone()) {
                mBgJob.cancel(true);
            }
        } catch (Exception e) {
            Log.e(this, "finalize() - Exception error in finalize : " + e);
        }

        super.finalize();
    }

    /**
     * Not synchronized; the instance is created on the first call and later calls ignore their
     * context argument.
     */
    public static NetResourceCacheManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetResourceCacheManager(context);
        }
        return mInstance;
    }

    /**
     * Removes the files and rows of one device, narrowed to a URI when strUri is non-null and to a
     * parameter when strParam is non-null; with both null it clears every entry of that device.
     * The file deletion and the row deletion use the same filter inside one lock hold, so the rows
     * removed are those whose files were just deleted.
     */
    public void deleteCache(String strUri, String strParam, int nDevId) {
        StringBuffer strSql;
        String[] selectArgs = null;
        Cursor cursor;

        if (strUri != null) {
            strSql =
                    new StringBuffer("SELECT * FROM " + TABLE_CACHE + " WHERE "
                            + COLUMNS_URI + " = ? AND " + COLUMNS_DEVICE_ID + " = " + nDevId);
            selectArgs = new String[] { strUri };
        } else {
            strSql =
                    new StringBuffer("SELECT * FROM " + TABLE_CACHE + " WHERE "
                            + COLUMNS_DEVICE_ID + " = " + nDevId);
        }

        // A non-null parameter adds an equality test on uri_param, which rows saved without a
        // parameter (NULL there) never satisfy; a null strParam leaves the column unfiltered and
        // so covers rows with and without a parameter.
        if (strParam != null) {
            strSql.append(" AND " + COLUMNS_URI_PARAM + " = ?;");
            // Bound values must follow the order of the '?' placeholders, so the URI comes first
            // when both are present.
            selectArgs = strUri != null ? new String[] { strUri, strParam } : new String[] { strParam };
        } else {
            strSql.append(";");
        }

        mCacheSync.lock();
        try {
            cursor = mDB.rawQuery(strSql.toString(), selectArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        StringBuffer strPath =
                                new StringBuffer(mBaseDirName + "/" + cursor.getString(cursor
                                        .getColumnIndex(COLUMNS_FILE_NAME)));
                        File file = new File(strPath.toString());
                        // A file already gone is skipped; its row is still deleted below.
                        if (file != null && file.exists()) {
                            file.delete();
                            Log.i(this, "deleteCache() - Delete NetResCache! url=" + strUri);
                        }
                    }
                }
                cursor.close();
            }

            // The buffer is reused for the clause passed to SQLiteDatabase.delete, which takes the
            // condition without the WHERE keyword.
            strSql.delete(0, strSql.length());
            if (strUri != null) {
                strSql.append(COLUMNS_URI + " =? AND " + COLUMNS_DEVICE_ID + " =?");
                if (strParam != null) {
                    strSql.append(" AND " + COLUMNS_URI_PARAM + " =?");
                    mDB.delete(TABLE_CACHE, strSql.toString(), new String[] { strUri, nDevId + "", strParam });
                }
                else {
                    mDB.delete(TABLE_CACHE, strSql.toString(), new String[] { strUri, nDevId + "" });
                }
            } else {
                strSql.append(COLUMNS_DEVICE_ID + " =?");
                if (strParam != null) {
                    strSql.append(" AND " + COLUMNS_URI_PARAM + " =?");
                    mDB.delete(TABLE_CACHE, strSql.toString(), new String[] { nDevId + "", strParam });
                }
                else {
                    mDB.delete(TABLE_CACHE, strSql.toString(), new String[] { nDevId + "" });
                }
            }
        } catch (Exception e) {
            Log.e(this, "deleteCache() - Eception during deleteCache : " + e);
        } finally {
            mCacheSync.unlock();
        }
    }

    /**
     * True only when a row with the exact key exists; a null URI or a query error gives false. The
     * file on disk is not checked, so a row whose file was removed still reports true.
     */
    public boolean checkExist(String strUri, String strParam, int nDevId) {
        boolean bRet = false;

        if (strUri == null) {
            return bRet;
        }

        String strKey = makeKeyColumn(strUri, strParam, nDevId);
        Cursor cursor;
        String strSql = "SELECT * FROM " + TABLE_CACHE + " WHERE " + COLUMNS_KEY + " = ?;";

        mCacheSync.lock();
        try {
            cursor = mDB.rawQuery(strSql, new String[] { strKey });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    bRet = true;
                } else {
                    bRet = false;
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(this, "checkExist() - Exception error during getCheckTime : " + e);
        } finally {
            mCacheSync.unlock();
        }

        return bRet;
    }

    /**
     * Returns the seconds since the entry was last saved, from updated_time in Unix seconds: saved
     * at 1000 and asked at 1600 gives 600. A null URI gives -1; when no row is found or the query
     * fails the old time stays 0, so the result is the current Unix time itself, a very large age.
     */
    public long getCheckTime(String strUri, String strParam, int nDevId) {
        long nCurTime = System.currentTimeMillis() / 1000;
        long nOldTime = 0L;

        if (strUri == null) {
            return -1;
        }

        String strKey = makeKeyColumn(strUri, strParam, nDevId);
        Cursor cursor;
        String strSql = "SELECT * FROM " + TABLE_CACHE + " WHERE " + COLUMNS_KEY + " = ?;";

        mCacheSync.lock();
        try {
            cursor = mDB.rawQuery(strSql, new String[] { strKey });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                nOldTime = cursor.getLong(cursor.getColumnIndex(COLUMNS_UPDATED_TIME));
            } else {
                Log.i(this, "getCheckTime() - can't find url=" + strUri);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(this, "getCheckTime() - Exception error during getCheckTime : " + e);
        } finally {
            mCacheSync.unlock();
        }

        Log.d(this, "getCheckTime() - cur : " + nCurTime + " ,old : " + nOldTime + " ,ret : "
                + (nCurTime - nOldTime));

        return (nCurTime - nOldTime);
    }

    /**
     * Appends the cached bytes to retBuffer and returns the last-modified value given to
     * saveCache, or -1 when the URI or buffer is null, no row exists, the file is missing or
     * reading fails. A read that fails partway may leave bytes already appended, so only a
     * non-negative return means the buffer holds the whole file.
     */
    public long loadCache(String strUri, String strParam, int nDevId, ByteArrayOutputStream retBuffer) {
        if (strUri == null || retBuffer == null) {
            return -1;
        }

        long retLM = -1L; 
        long tmpLM = -1L;
        StringBuffer strPath = null;

        String strKey = makeKeyColumn(strUri, strParam, nDevId);
        Cursor cursor;
        String strSql = "SELECT * FROM " + TABLE_CACHE + " WHERE " + COLUMNS_KEY + " = ?;";

        mCacheSync.lock();
        try {
            cursor = mDB.rawQuery(strSql, new String[] { strKey });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    strPath =
                            new StringBuffer(cursor.getString(cursor
                                    .getColumnIndex(COLUMNS_FILE_NAME)));
                    tmpLM = cursor.getLong(cursor.getColumnIndex(COLUMNS_LAST_MODIFIED_TIME));
                }
                cursor.close();
            }

            // Refreshing checked_time on each hit moves the entry to the back of the eviction
            // order, which removes the smallest checked_time first.
            if (strPath != null) {
                long nCurTime = System.currentTimeMillis() / 1000;
                ContentValues contentToUpdate = new ContentValues();
                contentToUpdate.put(COLUMNS_USED_TIME, nCurTime);
                mDB.update(TABLE_CACHE, contentToUpdate, COLUMNS_KEY + "=?",
                        new String[] { strKey });
            }
        } catch (Exception e) {
            // Dropping the path after a database error makes the method return -1 without touching
            // the file.
            strPath = null;
            Log.e(this, "loadCache() - Exception error during getCachedFile, " + e);
        } finally {
            mCacheSync.unlock();
        }

        // The file is read after the lock is released, so the eviction job or deleteCache may
        // remove it in between; a missing file then yields -1.
        if (strPath != null) {
            strPath.insert(0, mBaseDirName + "/");
            File file = new File(strPath.toString());
            Log.d(this, "loadCache() - cache file location : " + strPath);
            if (file != null && file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    byte[] buffer = new byte[8196];
                    int readcount;

                    while (true) {
                        readcount = fis.read(buffer);
                        if (readcount == -1)
                            break;
                        retBuffer.write(buffer, 0, readcount);
                    }
                    
                    retLM = tmpLM;

                } catch (Exception e) {
                    Log.e(this, "loadCache() - Exception : can't read cache file to memory buffer e = "
                            + e);
                }
            }
        }

        return retLM;
    }

    /**
     * Writes the buffer to a fresh file, then inserts or updates the row for the key, storing the
     * byte count in both size columns. Returns false for a null URI, buffer or MIME type, a
     * negative lmt, or a failure in either step. Once the file write succeeds, checkNeedBGJob runs
     * whether or not the database step succeeds.
     */
    public boolean saveCache(String strUri, String strParam, int nDevId, long lmt,
            ByteArrayOutputStream inBuffer, String strMimeType) {
        boolean bRet = true;
        String strKey;
        long nCacheFileSize = 0L;
        File tmpFile = null;

        if (strUri == null || lmt < 0 || inBuffer == null || strMimeType == null) {
            return false;
        }

        strKey = makeKeyColumn(strUri, strParam, nDevId);

        mCacheSync.lock();
        try {
            // Naming and writing share one lock hold, so no other save can take the same free name
            // between the existence check and the write.
            tmpFile = makeTmpFileUsingKey(strKey);
            byte[] dataArray = inBuffer.toByteArray();
            nCacheFileSize = dataArray.length;

            // save data to local cache file
            try (FileOutputStream fsOutput = new FileOutputStream(tmpFile)) {
                fsOutput.write(dataArray);
            }
        } catch (Exception e) {
            bRet = false;
            Log.e(this, "saveCache() - Exception : " + e.getMessage());
        } finally {
            mCacheSync.unlock();
        }

        // The database step takes the lock again separately, so other threads' queries can run
        // between the file write and the row change.
        if (bRet == true && tmpFile != null) {
            // update cache database
            long nCurTime = System.currentTimeMillis() / 1000;
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMNS_KEY, strKey);
            initialValues.put(COLUMNS_FILE_NAME, tmpFile.getName());
            initialValues.put(COLUMNS_LAST_MODIFIED_TIME, lmt);
            initialValues.put(COLUMNS_UPDATED_TIME, nCurTime);
            initialValues.put(COLUMNS_USED_TIME, nCurTime);
            initialValues.put(COLUMNS_MIME_TYPE, strMimeType);
            initialValues.put(COLUMNS_DEVICE_ID, nDevId);
            initialValues.put(COLUMNS_URI, strUri);
            initialValues.put(COLUMNS_ORIGINAL_SIZE, nCacheFileSize);
            initialValues.put(COLUMNS_CACHED_SIZE, nCacheFileSize);
            // Without a parameter the column is left out, so a new row holds NULL there.
            if (strParam != null) {
                initialValues.put(COLUMNS_URI_PARAM, strParam);
            }

            mCacheSync.lock();
            try {
                int id =
                        (int) mDB.insertWithOnConflict(TABLE_CACHE, null, initialValues,
                                SQLiteDatabase.CONFLICT_IGNORE);
                // CONFLICT_IGNORE makes the insert return -1 when the key already exists, and the
                // update then replaces that row's file name, times and sizes; the file the row
                // held before is deleted.
                if (id == -1) {
                    Cursor cursor = mDB.rawQuery("SELECT " + COLUMNS_FILE_NAME + " FROM " + TABLE_CACHE
                            + " WHERE " + COLUMNS_KEY + " = ?;", new String[] { strKey });
                    String strOldName = cursor.moveToFirst() ? cursor.getString(0) : null;
                    cursor.close();
                    mDB.update(TABLE_CACHE, initialValues, COLUMNS_KEY + "=?",
                            new String[] { strKey });
                    // Comparing names keeps the file just written in place if the old row already
                    // pointed at it.
                    if (strOldName != null && !strOldName.equals(tmpFile.getName())) {
                        new File(mBaseDirName + "/" + strOldName).delete();
                    }
                }
            } catch (Exception e) {
                bRet = false;
                Log.e(this, "saveCache() - Exception error during update cache DB e=" + e);
            } finally {
                mCacheSync.unlock();
            }

            checkNeedBGJob();
        }

        return bRet;
    }

    /**
     * Creates the single table on first open; a version change drops the table with all its rows
     * and recreates it, leaving any files in the cache directory where they are.
     */
    private static class CacheDBHelper extends SQLiteOpenHelper {

        public CacheDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CACHE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(TABLE_CACHE_DROP);
            onCreate(db);
        }
    };

    /**
     * Measures the directory once, acts only at or above MAX_NETRES_CACHE_SIZE, then repeatedly
     * deletes the entry with the smallest checked_time and its file, subtracting each deleted
     * file's length from that first total instead of rescanning. E.g. starting at 120MB with 30MB
     * files, passes leave 90, 60 and 30MB estimates and the loop stops below 50MB. It also stops
     * after 1000 passes or when no row is read.
     */
    private class CheckCacheBackgroudJob implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            StringBuffer strPath = null;
            String strSql;
            String strKey = null;
            int nLoopCount = 0;
            Cursor cursor = null;

            long nTotalSize = getFolderSize(mBaseDirName, true);

            if (nTotalSize >= MAX_NETRES_CACHE_SIZE) {

                Log.i(this, "CheckCacheBackgroudJob/call() - start job " + "nTotalSize=" + nTotalSize
                        + ", MAX_NETRES_CACHE_SIZE=" + MAX_NETRES_CACHE_SIZE);

                // loop until under NORMAL_NETRES_CACHE_SIZE
                while (nTotalSize >= NORMAL_NETRES_CACHE_SIZE) {
                    if (nLoopCount >= MAX_BGTHREAD_THROTTLE) {
                        break;
                    }

                    strPath = null;
                    cursor = null;
                    // SQLite fills bare columns of a MIN() aggregate from the row holding the
                    // minimum, so this yields the key and file name of the least recently used
                    // entry.
                    strSql =
                            "SELECT " + COLUMNS_KEY + ", " + COLUMNS_FILE_NAME + ", MIN("
                                    + COLUMNS_USED_TIME + ") FROM " + TABLE_CACHE + ";";
                    // The lock is held for one pass at a time, letting saves and loads run between
                    // deletions.
                    mCacheSync.lock();
                    try {
                        cursor = mDB.rawQuery(strSql, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            strPath =
                                    new StringBuffer(cursor.getString(cursor
                                            .getColumnIndex(COLUMNS_FILE_NAME)));
                            strKey = cursor.getString(cursor.getColumnIndex(COLUMNS_KEY));
                        }
                        if (strPath != null && strKey != null) {
                            strPath.insert(0, mBaseDirName + "/");
                            File file = new File(strPath.toString());
                            if (file != null && file.exists()) {
                                // A file already missing subtracts nothing, but its row is still
                                // deleted, so the next pass moves to another entry.
                                nTotalSize -= file.length();
                                file.delete();
                            }

                            strSql = COLUMNS_KEY + " =?";
                            mDB.delete(TABLE_CACHE, strSql, new String[] { strKey });

                            Log.i(this, "CheckCacheBackgroudJob/call() - delete strPath="
                                    + strPath + ",nTotalSize=" + nTotalSize);
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(this, "CheckCacheBackgroudJob/call() - Exception : " + e.getMessage());
                        // The estimate is reset to exactly NORMAL, which still meets the loop
                        // condition, so the loop continues until a later pass deletes a non-empty
                        // file or the pass cap is reached.
                        nTotalSize = NORMAL_NETRES_CACHE_SIZE;
                    } finally {
                        mCacheSync.unlock();
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                Log.e(this,
                                        "CheckCacheBackgroudJob/call() - Exception during close cursor : "
                                                + e.getMessage());
                            }
                        }
                    }

                    nLoopCount++;
                    // nLoopCount is incremented first, so the pause falls after the 9th, 19th,
                    // 29th pass and so on.
                    if (nLoopCount % 10 == 9) {
                        Thread.sleep(100);
                    }
                }

                Log.i(this, "CheckCacheBackgroudJob reducing job done nLoopCount=" + nLoopCount);
            } else {
                Log.i(this, "CheckCacheBackgroudJob/call() - no need to delete cache files nTotalSize="
                        + nTotalSize);
            }

            return null;
        }
    }
}
