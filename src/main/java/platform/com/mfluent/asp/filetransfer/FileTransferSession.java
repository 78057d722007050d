/*
 * Executed on the manager's single transfer thread: run calls prepare, which fills mItems and
 * mTotalBytes through readItems, picks the cloud device's SamsungDriveSync and then resolves the
 * target folder. The loop then calls upload or download for each item, and mCloudFolderId being
 * set is what selects upload. The drive library reports back through the listener methods, with
 * bytes of the current file in onProgress and the open request's id in onStarted and onClosed.
 * cancel can be called from another thread, so it shares only the volatile mCanceled, mDrive and
 * mConnectionId with the runner. A report broadcast goes out at each stage.
 */
package platform.com.mfluent.asp.filetransfer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.cloud.samsungdrive.SamsungDriveSync;
import com.bridatix.cloud.samsungdrive.common.DatabaseHelper;
import com.bridatix.log.Log;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.decorator.drive.Files;
import com.samsung.android.sdk.scloud.decorator.drive.SamsungCloudDrive;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ProgressListener;
import com.samsung.android.sdk.slinkcloud.CloudGatewayFileBrowserUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayFileTransferUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaSet;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.FileBrowser;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.FileBrowser.FileList;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.FileBrowser.FileList2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import platform.com.mfluent.asp.datamodel.DataModelSLPF;
import platform.com.mfluent.asp.datamodel.DeviceSLPF;

/**
 * One transfer of a client's media set, run by {@link FileTransferManagerSingleton}: files of this device uploaded to
 * a folder of a cloud device ({@code targetDirectoryPath}, or the root), or files of a cloud device downloaded to a
 * folder of this device ({@code targetDirectoryPath}, or Downloads), one after another. The media set is local file
 * paths, rows of FILES on this device, or file-browser ids of one folder. The session tells the clients how it goes in
 * {@code FILE_TRANSFER_SESSION_ID_BROADCAST_ACTION} broadcasts: started, in progress (a file done or another percent),
 * then completed, error (some file failed) or canceled. A skipped duplicate counts as sent.
 */
class FileTransferSession implements Runnable, ProgressListener, NetworkStatusListener {

    /** A local file to upload, or a cloud file to download. */
    private static class Item {
        /**
         * Shown in every report's file list and used to match cloud duplicates.
         */
        String name;
        /**
         * Added to mTotalBytes once and to mSentBytes when the item finishes; also compared when
         * checking duplicates.
         */
        long size;
        /**
         * Set only for items on this device; it is the upload source.
         */
        String localPath;
        /**
         * Set only for cloud items; it is the download source.
         */
        String cloudId;
        /**
         * Stays -1 unless the item came from a FILES row; upload uses it to delete that row along
         * with the file.
         */
        long filesRowId = -1;
    }

    private final Context mContext;

    private final String mSessionId;

    private final CloudGatewayMediaSet mMediaSet;

    private final long mTargetDeviceId;

    private final CloudGatewayFileTransferUtils.TransferOptions mOptions;

    /**
     * Filled once by prepare before the loop, in the order the media set's query returned.
     */
    private final List<Item> mItems = new ArrayList<Item>();

    /**
     * Stays the local id unless the media set is a file-browser URI, which carries its own device
     * id.
     */
    private long mSourceDeviceId = DataModelSLPF.LOCAL_DEVICE_ID;

    /**
     * Non-null only for uploads, and run uses exactly that to pick upload over download.
     */
    private String mCloudFolderId;

    /**
     * Set only for downloads.
     */
    private File mLocalFolder;

    /**
     * Sum of all item sizes; the denominator of the percentage.
     */
    private long mTotalBytes;

    /**
     * Bytes of finished items, skipped duplicates included; failed items add nothing.
     */
    private long mSentBytes;

    /**
     * Bytes of the current file from onProgress; reset to 0 after every item so a partial file
     * never leaks into the next total.
     */
    private long mItemSentBytes;

    private int mSentFiles;

    /**
     * Last percentage sent; onProgress reports only when the new value differs.
     */
    private int mPercent;

    /**
     * Sent only with the ERROR status; holds the quota error of the latest failing file that had
     * one.
     */
    private int mErrorType = CloudGatewayFileBrowserUtils.ERROR_NONE;

    private volatile boolean mCanceled;

    private volatile SamsungCloudDrive mDrive;

    /**
     * -1 while no drive request is open.
     */
    private volatile int mConnectionId = -1;

    FileTransferSession(final Context context, final String sessionId, final CloudGatewayMediaSet mediaSet,
                        final long targetDeviceId, final CloudGatewayFileTransferUtils.TransferOptions options) {
        mContext = context;
        mSessionId = sessionId;
        mMediaSet = mediaSet;
        mTargetDeviceId = targetDeviceId;
        mOptions = options;
    }

    /**
     * Read by the manager's checkCancelable, possibly from another thread, hence the volatile
     * field.
     */
    boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Marks the session cancelled and cuts off the request under way.
     */
    void cancel() {
        // The flag is set before the connection id is read: if onStarted runs after this read, it
        // sees the flag and closes the request itself.
        mCanceled = true;
        // Fields are copied to locals so the check and the close use the same values while the
        // runner may change them.
        final SamsungCloudDrive drive = mDrive;
        final int connectionId = mConnectionId;
        if (drive != null && connectionId >= 0) {
            drive.close(connectionId);
        }
    }

    @Override
    public void run() {
        // A session cancelled while queued reports CANCELED without ever reporting STARTED.
        if (mCanceled) {
            report(CloudGatewayFileTransferUtils.SESSION_STATUS_CANCELED);
            return;
        }
        final SamsungDriveSync storage = prepare();
        if (storage == null) {
            // A session that cannot be set up reports ERROR without STARTED, and with ERROR_NONE
            // as its error type.
            report(CloudGatewayFileTransferUtils.SESSION_STATUS_ERROR);
            return;
        }
        // Published before any request starts, so cancel can reach the drive from the first file
        // on.
        mDrive = storage.getDriveContext().getDrive(mContext);
        report(CloudGatewayFileTransferUtils.SESSION_STATUS_STARTED);
        boolean failed = false;
        boolean canceled = false;
        for (final Item item : mItems) {
            // Checked before each file; the files not yet sent are left untouched.
            canceled = mCanceled;
            if (canceled) {
                break;
            }
            try {
                if (mCloudFolderId != null) {
                    upload(storage, item);
                } else {
                    download(storage, item);
                }
                // Reached on any normal return, so a skipped duplicate counts as sent.
                mSentFiles++;
                mSentBytes += item.size;
            } catch (final SamsungCloudException e) {
                mItemSentBytes = 0;
                // Closing the connection from cancel surfaces here as an exception; it is reported
                // as CANCELED, not as a failed file.
                canceled = mCanceled;
                if (canceled) {
                    break;
                }
                Log.w(this, "run() - " + item.name + " of session " + mSessionId + " failed: " + e);
                failed = true;
                // Any other error still marks the session failed but leaves the error type
                // unchanged.
                final int quotaError = SamsungDriveSync.getQuotaError(e.getType());
                if (quotaError != CloudGatewayFileBrowserUtils.ERROR_NONE) {
                    mErrorType = quotaError;
                }
            }
            // An INPROGRESS report follows every item, success or failure.
            mItemSentBytes = 0;
            report(CloudGatewayFileTransferUtils.SESSION_STATUS_INPROGRESS);
        }
        // CANCELED wins over ERROR, which wins over COMPLETED; e.g. three files with the second
        // failing end in ERROR with two files sent.
        report(canceled ? CloudGatewayFileTransferUtils.SESSION_STATUS_CANCELED
                : failed ? CloudGatewayFileTransferUtils.SESSION_STATUS_ERROR : CloudGatewayFileTransferUtils.SESSION_STATUS_COMPLETED);
    }

    /**
     * Reads the items and finds the two ends: the cloud device's storage and the folder the files go to. Null when
     * the session cannot run: an unreadable media set, no transfer between this device and a cloud device of the
     * drive, or no such folder.
     */
    private SamsungDriveSync prepare() {
        if (mMediaSet == null || !readItems()) {
            Log.w(this, "prepare() - no files in the media set of session " + mSessionId);
            return null;
        }
        final boolean upload = mSourceDeviceId == DataModelSLPF.LOCAL_DEVICE_ID;
        // Exactly one end must be this device: local to local gives true == true and cloud to
        // cloud gives false == false, and both are refused.
        if (upload == (mTargetDeviceId == DataModelSLPF.LOCAL_DEVICE_ID)) {
            Log.w(this, "prepare() - session " + mSessionId + " is not between this device and a cloud device");
            return null;
        }
        final DeviceSLPF device = DataModelSLPF.getInstance().getDeviceById(upload ? mTargetDeviceId : mSourceDeviceId);
        final CloudStorageSync storage = device == null ? null : device.getCloudStorageSync();
        // instanceof is also false for a null storage, which covers a missing device.
        if (!(storage instanceof SamsungDriveSync)) {
            Log.w(this, "prepare() - the cloud device of session " + mSessionId + " has no drive");
            return null;
        }
        if (upload) {
            // An empty or null path resolves to the root.
            mCloudFolderId = findCloudFolder(storage, mOptions.targetDirectoryPath);
            if (mCloudFolderId == null) {
                Log.w(this, "prepare() - no cloud folder " + mOptions.targetDirectoryPath);
                return null;
            }
        } else {
            mLocalFolder = TextUtils.isEmpty(mOptions.targetDirectoryPath)
                    ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    : new File(mOptions.targetDirectoryPath);
            // An existing folder is used as it is; otherwise mkdirs must create it.
            if (!mLocalFolder.isDirectory() && !mLocalFolder.mkdirs()) {
                Log.w(this, "prepare() - no local folder " + mLocalFolder);
                return null;
            }
        }
        return (SamsungDriveSync) storage;
    }

    /**
     * The items of the media set and the device they are on. File-browser ids are read from the provider's file
     * browser (its {@code file_browser2} listing of the set's folder), FILES rows from the set's URI; folders are left
     * out.
     */
    private boolean readItems() {
        // Local paths leave the source as this device and have no FILES row.
        if (mMediaSet.isLocalFilePathsMediaSet()) {
            for (final String path : mMediaSet.getLocalFilePaths()) {
                addLocalItem(path, -1);
            }
            return true;
        }
        final Uri setUri = mMediaSet.getUri();
        // Both file-list URI forms are rewritten to a FileList2 URI for the same device and
        // folder, so later rows are read through FileList2 columns; a missing folder id means the
        // root.
        final boolean fileBrowser = FileList.isFileListUri(setUri) || FileList2.isFileListUri(setUri);
        Uri uri = setUri;
        if (fileBrowser) {
            final boolean legacy = FileList.isFileListUri(setUri);
            mSourceDeviceId = legacy ? FileList.getDeviceIdFromUri(setUri) : FileList2.getDeviceIdFromUri(setUri);
            final String directoryId = legacy ? FileList.getDirectoryIdFromUri(setUri) : FileList2.getDirectoryIdFromUri(setUri);
            uri = FileList2.getFileListUri(mSourceDeviceId, directoryId == null ? FileBrowser.ROOT_DIRECTORY_ID : directoryId);
        }
        final String[] ids = mMediaSet.getIds() == null ? new String[0] : mMediaSet.getIds();
        // With three ids this gives "<id column> IN (?,?,?)", or NOT IN when the set excludes
        // them.
        String selection = mMediaSet.getIdColumnName() + (mMediaSet.isInclude() ? " IN (" : " NOT IN (")
                + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")";
        if (mMediaSet.getSelection() != null) {
            // The set's own selection is parenthesized so an OR inside it cannot bind across the
            // added AND.
            selection = "(" + mMediaSet.getSelection() + ") AND " + selection;
        }
        final Cursor cursor = mContext.getContentResolver().query(uri, null, selection,
                ArrayUtils.addAll(mMediaSet.getSelectionArgs(), ids), mMediaSet.getSortOrder());
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                if (!fileBrowser) {
                    if (cursor.getLong(cursor.getColumnIndexOrThrow("device_id")) != DataModelSLPF.LOCAL_DEVICE_ID) {
                        // One FILES row of another device makes the whole set unreadable.
                        return false;
                    }
                    addLocalItem(cursor.getString(cursor.getColumnIndexOrThrow("_data")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                } else if (!FileBrowser.MIME_TYPE_DIR.equals(cursor.getString(cursor.getColumnIndexOrThrow(FileList2.MIME_TYPE)))) {
                    if (mSourceDeviceId == DataModelSLPF.LOCAL_DEVICE_ID) {
                        // On this device the file browser's LOCAL_DATA holds the path; such items
                        // have no FILES row.
                        addLocalItem(cursor.getString(cursor.getColumnIndexOrThrow(FileList2.LOCAL_DATA)), -1);
                    } else {
                        final Item item = new Item();
                        item.cloudId = cursor.getString(cursor.getColumnIndexOrThrow(FileList2.FILE_ID));
                        item.name = cursor.getString(cursor.getColumnIndexOrThrow(FileList2.DISPLAY_NAME));
                        item.size = cursor.getLong(cursor.getColumnIndexOrThrow(FileList2.SIZE));
                        addItem(item);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return true;
    }

    private void addLocalItem(final String path, final long filesRowId) {
        final Item item = new Item();
        final File file = new File(path);
        item.localPath = path;
        item.name = file.getName();
        // File.length gives 0 for a file that does not exist.
        item.size = file.length();
        item.filesRowId = filesRowId;
        addItem(item);
    }

    private void addItem(final Item item) {
        mItems.add(item);
        // Keeps mTotalBytes equal to the sum of the item sizes.
        mTotalBytes += item.size;
    }

    /**
     * The cloud id of the folder at that path, found from the root down; the root for no path.
     */
    private static String findCloudFolder(final CloudStorageSync storage, final String path) {
        String folderId = Files.getRootFolder().fileId;
        // "/Photos/Trip" splits into "", "Photos" and "Trip"; empty parts from leading, doubled or
        // trailing slashes are skipped.
        for (final String name : TextUtils.isEmpty(path) ? new String[0] : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            String childId = null;
            final Cursor children = storage.getChildren(folderId);
            try {
                while (childId == null && children.moveToNext()) {
                    // The first child with the name that is a folder wins; a file of the same name
                    // is passed over.
                    if (name.equals(children.getString(children.getColumnIndexOrThrow("_display_name")))
                            && CloudStorageSync.MIME_TYPE_DIR.equals(children.getString(children.getColumnIndexOrThrow("mime_type")))) {
                        childId = children.getString(children.getColumnIndexOrThrow("source_media_id"));
                    }
                }
            } finally {
                children.close();
            }
            if (childId == null) {
                // One missing part fails the whole path.
                return null;
            }
            folderId = childId;
        }
        return folderId;
    }

    /**
     * Uploads the local file into the cloud folder and records it in the cloud database.
     */
    private void upload(final SamsungDriveSync storage, final Item item) throws SamsungCloudException {
        // Returns normally, so run counts the item and its bytes as sent.
        if (mOptions.skipIfDuplicate && hasCloudDuplicate(storage, item)) {
            Log.d(this, "upload() - " + item.name + " is in the folder already");
            return;
        }
        // The target folder is described by its id and type only.
        final DriveFile folder = new DriveFile();
        folder.fileId = mCloudFolderId;
        folder.type = DriveFile.FOLDER;
        // This session is passed as both listeners, which is how progress and connection ids reach
        // it.
        final DriveFile uploaded = mDrive.files.upload(folder, item.localPath, this, this);
        // The new file is added to the local cloud database so later getChildren listings show it.
        storage.getDriveContext().insertDB(DatabaseHelper.TABLE_TYPE.FILE, folder, uploaded);
        // Sources are removed only after a successful upload; a FILES row is deleted only for
        // items that came from one.
        if (mOptions.deleteSourceFilesWhenTransferIsComplete) {
            new File(item.localPath).delete();
            if (item.filesRowId >= 0) {
                mContext.getContentResolver().delete(CloudGatewayMediaStore.Files.getEntryUri(item.filesRowId), null, null);
            }
        }
    }

    /** True when the cloud folder has a file of the same name and size. */
    private boolean hasCloudDuplicate(final SamsungDriveSync storage, final Item item) {
        final Cursor children = storage.getChildren(mCloudFolderId);
        try {
            while (children.moveToNext()) {
                // A match needs the same name, not a folder and the same size; the same name with
                // another size is uploaded alongside.
                if (item.name.equals(children.getString(children.getColumnIndexOrThrow("_display_name")))
                        && !CloudStorageSync.MIME_TYPE_DIR.equals(children.getString(children.getColumnIndexOrThrow("mime_type")))
                        && item.size == children.getLong(children.getColumnIndexOrThrow("_size"))) {
                    return true;
                }
            }
        } finally {
            children.close();
        }
        return false;
    }

    /**
     * Downloads the cloud file into the local folder, under its name made safe for this device, or a free name
     * like "a (1).txt" when that is taken by another file. A file cut short is deleted.
     */
    private void download(final SamsungDriveSync storage, final Item item) throws SamsungCloudException {
        final String name = storage.getDriveContext().sanitizeFileName(item.name);
        final File same = new File(mLocalFolder, name);
        // Skipped only when a regular file of that name has the same size.
        if (mOptions.skipIfDuplicate && same.isFile() && same.length() == item.size) {
            Log.d(this, "download() - " + name + " is in the folder already");
            return;
        }
        File target = same;
        final int dot = name.lastIndexOf('.');
        // Counts up until a name is free, e.g. "notes" becomes "notes (1)"; dot > 0 keeps a
        // leading-dot name such as ".profile" whole, giving ".profile (1)".
        for (int i = 1; target.exists(); i++) {
            target = new File(mLocalFolder, dot > 0 ? name.substring(0, dot) + " (" + i + ")" + name.substring(dot) : name + " (" + i + ")");
        }
        final DriveFile source = new DriveFile();
        source.fileId = item.cloudId;
        source.type = DriveFile.FILE;
        source.size = item.size;
        try {
            // The folder and the chosen free name are passed apart; the library writes the file
            // there.
            mDrive.files.download(source, mLocalFolder.getPath(), target.getName(), this, this);
        } catch (final SamsungCloudException e) {
            target.delete();
            // Rethrown so run counts the file as failed or the session as cancelled.
            throw e;
        }
        if (mOptions.deleteSourceFilesWhenTransferIsComplete) {
            final ArrayList<DriveFile> trashed = new ArrayList<DriveFile>();
            // The source is deleted through the drive, and the result is handed to the drive
            // context's database for delta sync.
            trashed.add(mDrive.files.delete(source, true));
            storage.getDriveContext().putDBforDeltaSync(trashed);
        }
    }

    @Override
    public void onProgress(final long soFar, final long total) {
        // soFar is the current file's bytes; total is not used, since the percentage covers the
        // whole session.
        mItemSentBytes = soFar;
        // E.g. mTotalBytes 1000, mSentBytes 400, soFar 55: 455 * 100 / 1000 = 45, sent only if it
        // is not 45 already.
        if (percent() != mPercent) {
            report(CloudGatewayFileTransferUtils.SESSION_STATUS_INPROGRESS);
        }
    }

    @Override
    public void onStarted(final int connectionId) {
        // Stored so cancel can close this request; a cancel that came before the id was known is
        // caught here.
        mConnectionId = connectionId;
        if (mCanceled) {
            mDrive.close(connectionId);
        }
    }

    @Override
    public void onClosed(final int connectionId) {
        // Cleared so cancel no longer tries to close a finished request.
        mConnectionId = -1;
    }

    private int percent() {
        // Long arithmetic, truncated; a session of only empty files always shows 0.
        return mTotalBytes <= 0 ? 0 : (int) (100L * (mSentBytes + mItemSentBytes) / mTotalBytes);
    }

    private void report(final int status) {
        // Updated on every report so onProgress compares against the last value sent.
        mPercent = percent();
        // The list names all items of the session, sent or not.
        final ArrayList<String> names = new ArrayList<String>();
        for (final Item item : mItems) {
            names.add(item.name);
        }
        final Intent intent = new Intent(CloudGatewayFileTransferUtils.FILE_TRANSFER_SESSION_ID_BROADCAST_ACTION);
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_ID, mSessionId);
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_CODE, status);
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_SENTFILENUM, mSentFiles);
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_FILENUM, mItems.size());
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_PERCENTAGE, mPercent);
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_SENTBYTES, mSentBytes + mItemSentBytes);
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_TOTALBYTES, mTotalBytes);
        intent.putStringArrayListExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_FILELIST, names);
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_FIRSTFILENAME, names.isEmpty() ? null : names.get(0));
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_SRCDEV_ID, mSourceDeviceId);
        intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_TARGETDEV_ID, mTargetDeviceId);
        // The error type goes out only with ERROR; other statuses carry none.
        if (status == CloudGatewayFileTransferUtils.SESSION_STATUS_ERROR) {
            intent.putExtra(CloudGatewayFileTransferUtils.EXTRA_SESSION_STATUS_ERROR_TYPE, mErrorType);
        }
        // A system-wide broadcast, unlike the manager's local cancel broadcast.
        mContext.sendBroadcast(intent);
    }
}
