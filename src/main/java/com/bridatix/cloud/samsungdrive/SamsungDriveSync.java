package com.bridatix.cloud.samsungdrive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.cloud.samsungdrive.common.CloudDirectory;
import com.bridatix.cloud.samsungdrive.common.DriveConstants;
import com.bridatix.log.Log;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchParam;
import com.samsung.android.sdk.scloud.api.drive.batch.BatchRequest;
import com.samsung.android.sdk.scloud.decorator.drive.Batch;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFileList;
import com.samsung.android.sdk.scloud.decorator.drive.SamsungCloudDrive;
import com.samsung.android.sdk.scloud.decorator.quota.QuotaInfo;
import com.samsung.android.sdk.scloud.decorator.quota.SamsungCloudQuota;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.slinkcloud.CloudGatewayFileBrowserUtils;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The drive plug-in's storage of one signed-in cloud device. Its {@link SamsungDriveContext} lists folders of the
 * drive into the cloud database; this runs the syncs, the folder commands and the quota read on the drive and records
 * what the drive answers in that database.
 */
public class SamsungDriveSync extends CloudStorageSync {

	private static final String ROOT = "root";

	private final SamsungDriveContext mDriveContext;

	public SamsungDriveSync(Context context, long deviceId) {
		this(context, deviceId, new SamsungDriveContext());
	}

	private SamsungDriveSync(Context context, long deviceId, SamsungDriveContext driveContext) {
		super(context, deviceId, driveContext);
		mDriveContext = driveContext;
		mDriveContext.cloudDirListQToSync = new LinkedList<CloudDirectory>();
	}

	public SamsungDriveContext getDriveContext() {
		return mDriveContext;
	}

	@Override
	public Cursor getChildren(String directoryId) {
		String cloudId = cloudId(directoryId);
		if (!mDriveContext.cloudFilesMap_cache.containsKey(cloudId)) {
			try {
				mDriveContext.loadDirectoryFiles(directory(cloudId), null);
			} catch (Exception e) {
				Log.w(this, "getChildren() - listing " + cloudId + " failed: " + e);
			}
		}
		boolean trash = CloudGatewayMediaStore.Trash.Trash_ID.equals(cloudId);
		return getDatabaseHelper().query("files", null, trash ? "trashed=1" : "parent_cloud_id=? AND trashed=0", trash ? null : new String[] { cloudId }, "_display_name");
	}

	/**
	 * The first sync takes the change point and then walks the whole tree; each later one applies the changes since
	 * the change point of the last.
	 */
	@Override
	public boolean sync() {
		SamsungCloudDrive drive = mDriveContext.getDrive(getContext());
		if (drive == null) {
			return false;
		}
		try {
			String changePoint = getChangePoint();
			if (changePoint == null) {
				changePoint = drive.changes.getChangePoint();
				if (!syncTree(directory(ROOT))) {
					return false;
				}
			} else {
				DriveFileList changes = drive.changes.list(changePoint);
				if (changes == null) {
					return false;
				}
				record(changes.getItems());
				changePoint = changes.getNextChangePoint();
			}
			syncDone(changePoint);
			return true;
		} catch (Exception e) {
			Log.w(this, "sync() - device " + getDeviceId() + " failed: " + e);
			return false;
		}
	}

	/**
	 * Lists every folder from that one down, breadth-first through the context's queue.
	 */
	private boolean syncTree(CloudDirectory top) throws Exception {
		Queue<CloudDirectory> queue = mDriveContext.cloudDirListQToSync;
		synchronized (queue) {
			queue.clear();
			queue.add(top);
		}
		CloudDirectory dir;
		while ((dir = mDriveContext.getDirectoryFromQtoSync()) != null) {
			if (!mDriveContext.loadDirectoryFiles(dir, null)) {
				return false;
			}
			try (Cursor folders = getDatabaseHelper().query("files", new String[] { "source_media_id", "_display_name" }, "parent_cloud_id=? AND mime_type=? AND trashed=0", new String[] { dir.getCloudId(), MIME_TYPE_DIR }, null)) {
				while (folders.moveToNext()) {
					CloudDirectory child = new CloudDirectory(mDriveContext, dir, folders.getString(1));
					child.setCloudId(folders.getString(0));
					child.setParentCloudId(dir.getCloudId());
					synchronized (queue) {
						queue.add(child);
					}
				}
			}
		}
		return true;
	}

	@Override
	public void remoteFolderControl(int cmd, String parentDirectoryId, String sourceId, String newItem, Bundle result) {
		if (cmd == CloudGatewayFileBrowserUtils.REMOTE_FOLDER_SYNC) {
			result.putBoolean(CallMethods.KEY_RESULT, sync());
			return;
		}
		SamsungCloudDrive drive = mDriveContext.getDrive(getContext());
		if (drive == null) {
			return;
		}
		try {
			DriveFile done;
			switch (cmd) {
			case CloudGatewayFileBrowserUtils.REMOTE_FOLDER_MKDIR:
				done = drive.files.createFolder(newItem, folder(parentDirectoryId));
				result.putString(CallMethods.KEY_RESULT_STR, done.fileId);
				break;
			case CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR:
				done = drive.files.delete(item(sourceId), true);
				break;
			case CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RENAME:
				done = drive.files.rename(item(sourceId), newItem, true);
				break;
			case CloudGatewayFileBrowserUtils.REMOTE_FOLDER_MOVE:
				done = drive.files.move(item(sourceId), folder(parentDirectoryId), true);
				break;
			case CloudGatewayFileBrowserUtils.REMOTE_FOLDER_COPY:
				done = copy(drive, sourceId, parentDirectoryId, newItem);
				break;
			case CloudGatewayFileBrowserUtils.REMOTE_TRASH_EMPTY:
				if (drive.trash.empty()) {
					deleteChildrenFromDB(CloudGatewayMediaStore.Trash.Trash_ID);
					result.putBoolean(CallMethods.KEY_RESULT, true);
				}
				return;
			case CloudGatewayFileBrowserUtils.REMOTE_TRASH_RESTORE:
				done = drive.trash.restore(item(sourceId), true);
				break;
			case CloudGatewayFileBrowserUtils.REMOTE_TRASH_DELETE:
				done = drive.trash.delete(item(sourceId), true);
				break;
			default:
				Log.w(this, "remoteFolderControl() - no command " + cmd);
				return;
			}
			if (done != null) {
				record(Collections.singletonList(done));
				if (cmd == CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR || cmd == CloudGatewayFileBrowserUtils.REMOTE_TRASH_RESTORE || cmd == CloudGatewayFileBrowserUtils.REMOTE_TRASH_DELETE) {
					recordBelow(Collections.singletonList(done));
				}
				result.putBoolean(CallMethods.KEY_RESULT, true);
			}
		} catch (SamsungCloudException e) {
			failed(cmd, e.getType(), result);
		}
	}

	/**
	 * Trashes, restores or deletes the items in one batch of the drive. Making, moving and copying take a target
	 * folder, which the batch command does not carry.
	 */
	@Override
	public void remoteFolderControlBatch(int cmd, String[] sourceIds, Bundle result) {
		String type;
		switch (cmd) {
		case CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR_BATCH:
			type = Batch.DELETE_TO_TRASH_IGNORE_CONFLICT;
			break;
		case CloudGatewayFileBrowserUtils.REMOTE_FOLDER_RMDIR_PERMANENTLY_BATCH:
			type = Batch.DELETE_PERMANENTLY_IGNORE_CONFLICT;
			break;
		case CloudGatewayFileBrowserUtils.REMOTE_TRASH_DELETE_BATCH:
			type = Batch.DELETE_FROM_TRASH_IGNORE_CONFLICT;
			break;
		case CloudGatewayFileBrowserUtils.REMOTE_TRASH_RESTORE_BATCH:
			type = Batch.RESTORE_IGNORE_CONFLICT;
			break;
		default:
			Log.w(this, "remoteFolderControlBatch() - no batch command " + cmd);
			return;
		}
		SamsungCloudDrive drive = mDriveContext.getDrive(getContext());
		if (drive == null) {
			return;
		}
		final List<DriveFile> done = new ArrayList<DriveFile>();
		final long[] error = { 0 };
		try {
			BatchRequest batch = drive.batch.create(type);
			for (String sourceId : sourceIds) {
				batch.add(new BatchParam().setTargetDriveFile(item(sourceId)), new ResponseListener<DriveFile>() {
					@Override
					public void onResponse(DriveFile driveFile) {
						done.add(driveFile);
					}

					@Override
					public void onError(long errorCode, ContentValues errorItem) {
						error[0] = errorCode;
					}
				});
			}
			while (batch.hasNext()) {
				batch.next();
			}
		} catch (SamsungCloudException e) {
			error[0] = e.getType();
		}
		record(done);
		recordBelow(done);
		result.putBoolean(CallMethods.KEY_RESULT, done.size() == sourceIds.length);
		if (error[0] != 0) {
			failed(cmd, error[0], result);
		}
	}

	/**
	 * The account's use against its quota: the totals of every container, the drive's among them.
	 */
	@Override
	public boolean updateQuota() {
		try {
			QuotaInfo info = new SamsungCloudQuota(getContext(), DriveConstants.APP_ID, getContext().getPackageName(), DriveConstants.sCountryCode, DriveConstants.apiClient).usage.getQuotaInfo();
			if (info == null || !info.isValid()) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put(CloudGatewayMediaStore.Device.WEB_STORAGE_USED_CAPACITY, info.total_info.size);
			values.put(CloudGatewayMediaStore.Device.WEB_STORAGE_TOTAL_CAPACITY, info.quota_info.size);
			getContext().getContentResolver().update(CloudGatewayMediaStore.Device.getDeviceEntryUri(getDeviceId()), values, null, null);
			return true;
		} catch (SsdkUnsupportedException | SamsungCloudException e) {
			Log.w(this, "updateQuota() - device " + getDeviceId() + " failed: " + e);
			return false;
		}
	}

	/**
	 * Writes what the drive answered into the cloud database; the paths below each folder among it are written again,
	 * since a folder may have been renamed or moved, or listed before its children got their paths.
	 */
	private void record(List<DriveFile> driveFiles) {
		// putDBforDeltaSync empties the list it is given
		mDriveContext.putDBforDeltaSync(new ArrayList<DriveFile>(driveFiles));
		for (DriveFile driveFile : driveFiles) {
			mDriveContext.updatePathRenamed(driveFile);
		}
	}

	/**
	 * The rows below each folder that the drive trashed, deleted or restored follow it: a trashed folder keeps none
	 * outside the trash (the drive's trash lists the folder alone), a deleted one none at all, and a restored one is
	 * listed again from the drive.
	 */
	private void recordBelow(List<DriveFile> driveFiles) {
		for (DriveFile driveFile : driveFiles) {
			if (!driveFile.isFolder()) {
				continue;
			}
			if (driveFile.trashed || driveFile.permanentlyDeleted) {
				deleteBelow(driveFile.fileId, driveFile.permanentlyDeleted ? "parent_cloud_id=?" : "parent_cloud_id=? AND trashed=0");
				continue;
			}
			try {
				syncTree(directory(driveFile.fileId));
			} catch (Exception e) {
				Log.w(this, "recordBelow() - listing " + driveFile.fileId + " failed: " + e);
			}
		}
	}

	private void deleteBelow(String folderId, String selection) {
		try (Cursor folders = getDatabaseHelper().query("files", new String[] { "source_media_id" }, selection + " AND mime_type=?", new String[] { folderId, MIME_TYPE_DIR }, null)) {
			while (folders.moveToNext()) {
				deleteBelow(folders.getString(0), selection);
				mDriveContext.deleteDB(DriveFile.FOLDER, folders.getString(0));
			}
		}
		getDatabaseHelper().delete("files", selection, new String[] { folderId });
	}

	/**
	 * A copy of the file under that folder, by its content's hash; named as the source unless a name is given.
	 */
	private DriveFile copy(SamsungCloudDrive drive, String sourceId, String parentDirectoryId, String newItem) throws SamsungCloudException {
		DriveFile source = item(sourceId);
		String name;
		try (Cursor cursor = getDatabaseHelper().query("files", new String[] { "_display_name", "hash" }, "source_media_id=?", new String[] { sourceId }, null)) {
			if (!cursor.moveToFirst()) {
				Log.w(this, "copy() - no file " + sourceId);
				return null;
			}
			name = TextUtils.isEmpty(newItem) ? cursor.getString(0) : newItem;
			source.hash = cursor.getString(1);
		}
		source.type = DriveFile.FILE;
		return drive.files.createFile(name, source, folder(parentDirectoryId));
	}

	/**
	 * Tells of a failed command; a quota error of the drive goes to the client as its code of
	 * {@link CloudGatewayFileBrowserUtils}.
	 */
	private void failed(int cmd, long errorCode, Bundle result) {
		Log.w(this, "command " + cmd + " on device " + getDeviceId() + " failed: " + errorCode);
		int quotaError = getQuotaError(errorCode);
		if (quotaError != CloudGatewayFileBrowserUtils.ERROR_NONE) {
			result.putInt(CallMethods.KEY_RESULT_QUOTA_ERROR, quotaError);
		}
	}

	/**
	 * The {@link CloudGatewayFileBrowserUtils} code of a quota error of the drive, or ERROR_NONE for another error.
	 */
	public static int getQuotaError(long errorCode) {
		if (errorCode == SamsungCloudException.Code.QUOTA_FULL || errorCode == SamsungCloudException.Code.QUOTA_FAIL) {
			return CloudGatewayFileBrowserUtils.ERROR_OUT_OF_STORAGE;
		} else if (errorCode == SamsungCloudException.Code.MAXIMUM_NUMBER_REACHED) {
			return CloudGatewayFileBrowserUtils.ERROR_REACH_MAX_ITEM;
		} else if (errorCode == SamsungCloudException.Code.GDPR_DATA_IS_BEING_PROCESSED || errorCode == SamsungCloudException.Code.GDPR_DATA_ACCESS_IS_RESTRICTED
				|| errorCode == SamsungCloudException.Code.GDPR_DATA_IS_DELETED) {
			return CloudGatewayFileBrowserUtils.ERROR_GDPR;
		}
		return CloudGatewayFileBrowserUtils.ERROR_NONE;
	}

	private static String cloudId(String directoryId) {
		return (directoryId == null || CloudGatewayMediaStore.FileBrowser.ROOT_DIRECTORY_ID.equals(directoryId)) ? ROOT : directoryId;
	}

	private CloudDirectory directory(String cloudId) {
		// The trash is a directory under the root, so the rows listed in it get paths under the root.
		CloudDirectory dir = new CloudDirectory(mDriveContext, null, CloudGatewayMediaStore.Trash.Trash_ID.equals(cloudId) ? cloudId : null);
		dir.setCloudId(cloudId);
		dir.setRoot(ROOT.equals(cloudId));
		return dir;
	}

	private static DriveFile item(String fileId) {
		DriveFile driveFile = new DriveFile();
		driveFile.fileId = fileId;
		return driveFile;
	}

	private static DriveFile folder(String directoryId) {
		DriveFile driveFile = item(cloudId(directoryId));
		driveFile.type = DriveFile.FOLDER;
		return driveFile;
	}
}
