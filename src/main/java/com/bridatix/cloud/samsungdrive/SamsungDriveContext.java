/*
 * Mirrors a cloud drive account into the local "files" and "folders" tables, and serves file
 * contents from that drive. getDrive lazily builds and caches the SDK client that every remote
 * call goes through. A full sync runs loadDirectoryFiles → getChildFiles → putDBforFullSync, which
 * turns each DriveFile into a row with toContentValues and writes the rows in batches through
 * applyDB. Delta changes go through putDBforDeltaSync, and after a folder rename updatePathRenamed
 * rewrites the stored paths under it. getFile looks a path up in the same table and downloads the
 * requested byte range into a temp file in the cache directory.
 */
package com.bridatix.cloud.samsungdrive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.asp.cloudstorage.api.sync.CloudStreamInfo;
import com.bridatix.cloud.samsungdrive.common.CloudContext;
import com.bridatix.cloud.samsungdrive.common.CloudDirectory;
import com.bridatix.cloud.samsungdrive.common.CloudFile;
import com.bridatix.cloud.samsungdrive.common.DatabaseHelper;
import com.bridatix.cloud.samsungdrive.common.DriveConstants;
import com.bridatix.log.Log;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;
import com.samsung.android.sdk.scloud.decorator.drive.SamsungCloudDrive;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamsungDriveContext extends CloudContext {

	/**
	 * Matches the characters / \ < > : " * ? | as literals; sanitizeFileName replaces each one
	 * with "~".
	 */
	private static Pattern INVALID_CHARS_PATTERN = Pattern.compile("[\\Q/\\<>:\"*?|\\E]");

	/**
	 * Accepts only a single "bytes=first-" or "bytes=first-last" range, because matches() must
	 * cover the whole header; any other form is served as the whole file.
	 */
	private static final Pattern RANGE_PATTERN = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/**
	 * Names that sanitizeFileName ends with "~"; contains() compares exactly and is
	 * case-sensitive, so "con" is left as it is.
	 */
	private static List<String> INVALID_LIST = Arrays.asList("AUX", "CON", "COM0", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "LPT0", "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9", "NUL", "PRN");

	// Directories whose children have been fully synced, keyed by cloud id
	public HashMap<String, CloudFile> cloudFilesMap_cache = null;

	/**
	 * Stays null until assigned elsewhere; getDirectoryFromQtoSync locks on it, so it must be set
	 * before that call.
	 */
	public Queue<CloudDirectory> cloudDirListQToSync = null;

	/**
	 * Created on first use by getDrive; if creation throws it stays null, and the next call tries
	 * again.
	 */
	SamsungCloudDrive mDrive = null;

	public SamsungDriveContext() {
		cloudFilesMap_cache = new HashMap<String, CloudFile>();
	}

	/**
	 * Returns null when the SDK is unsupported or a cloud exception occurs, the latter also
	 * passing to cloudStorage.handleTokenException, so every caller must null-check the result.
	 */
	public SamsungCloudDrive getDrive(Context appContext) {
		Log.d(this, "getSamsungDrive() " + mDrive + " " + DriveConstants.apiClient.pushAppId + " " + DriveConstants.apiClient.pushName + " " + DriveConstants.apiClient.cid);
		if (mDrive == null) {
			try {
				mDrive = new SamsungCloudDrive(appContext, DriveConstants.APP_ID, appContext.getPackageName(), DriveConstants.sCountryCode, DriveConstants.apiClient);
			} catch (SsdkUnsupportedException e) {
				Log.d(this, e.getMessage());
			} catch (SamsungCloudException e) {
				Log.d(this, "getDrvie() - SamsungCloudException : " + e.getMessage());
				cloudStorage.handleTokenException();
			}
		}
		return mDrive;
	}

	/**
	 * All the children of the folder, every page; the trash's items for the trash id.
	 */
	public List<DriveFile> getChildFiles(String folderId) throws IOException {
		SamsungCloudDrive drive = getDrive(getContext());
		if (drive == null) {
			throw new IOException("No drive for folder " + folderId);
		}
		// SDK exceptions are rewrapped as IOException so callers handle a single checked type.
		try {
			if (CloudGatewayMediaStore.Trash.Trash_ID.equals(folderId)) {
				return drive.trash.list().getItems();
			}
			// A bare DriveFile carrying just the id and the folder type is what identifies the
			// folder to listChildren.
			DriveFile folder = new DriveFile();
			folder.fileId = folderId;
			folder.type = DriveFile.FOLDER;
			return drive.files.listChildren(folder).getItems();
		} catch (SamsungCloudException e) {
			throw new IOException("Listing folder " + folderId + " failed", e);
		}
	}

	/**
	 * Returns a directory with only its cloud id set, or null when the file or its parent id is
	 * null; toContentValues then takes its path prefix from whatever path this directory reports.
	 */
	private CloudDirectory makeParent(DriveFile driveFile) {
		Log.d(this, "makeParent()");
		CloudDirectory parent = null;
		if (driveFile != null && driveFile.parent != null) {
			parent = new CloudDirectory(this, null, null);
			parent.setCloudId(driveFile.parent);
		}
		return parent;
	}

	/**
	 * The path is the parent's path plus "/" plus the name, e.g. parent "/Docs" and name "a.txt"
	 * give "/Docs/a.txt"; a null parent, a "/" parent or a trash parent gives "/a.txt".
	 */
	public ContentValues toContentValues(CloudDirectory parent, DriveFile driveFile) {
		String parentPath = "/";
		ContentValues values = new ContentValues();
		String path = parentPath + driveFile.name;
		if (parent != null && !parent.getPath().equals("/") && !parent.getPath().contains(CloudGatewayMediaStore.Trash.Trash_ID)) {
			parentPath = parent.getPath();
			path = parentPath + path;
		}
		values.put("device_id", cloudStorage.getDeviceId());
		values.put("source_media_id", driveFile.fileId);
		values.put("parent_cloud_id", driveFile.parent);
		// Milliseconds become seconds, e.g. 1500000 becomes 1500.
		values.put("date_modified", driveFile.modifiedTime / 1000L);
		values.put("_display_name", driveFile.name);
		values.put("mime_type", driveFile.isFolder() ? CloudStorageSync.MIME_TYPE_DIR : driveFile.mimeType);
		values.put("_size", driveFile.size);
		values.put("_data", path);
		values.put("restoreAllowed", driveFile.restoreAllowed);
		values.put("trashed", driveFile.trashed);
		values.put("processing", driveFile.processing);
		values.put("hash", driveFile.hash);
		return values;
	}

	/**
	 * The list is cleared after insertion so the caller can refill it for the next batch.
	 */
	private void applyDB(ArrayList<ContentValues> fileList) {
		getDatabaseHelper().newInsert("files", fileList);
		fileList.clear();
	}

	/**
	 * The parent's old children are deleted first and the new rows are then inserted in batches of
	 * 250, so 600 files go in as 250, 250 and a final 100. Returning false on sign-out leaves the
	 * deletion and any batches already written in place, and the parent is cached only on success.
	 */
	public boolean putDBforFullSync(CloudDirectory parent, List<DriveFile> driveFileList) {
		if (parent != null) {
			cloudStorage.deleteChildrenFromDB(parent.getCloudId());
		}
		ArrayList<ContentValues> fileList = new ArrayList<ContentValues>();
		for (DriveFile driveFile : driveFileList) {
			if (!cloudStorage.isSignedIn()) {
				return false;
			}
			fileList.add(toContentValues(parent, driveFile));

			if (fileList.size() >= 250) {
				applyDB(fileList);
			}
		}
		// Checked again before the final flush, because the loop only checks before each file is
		// added.
		if (!cloudStorage.isSignedIn()) {
			return false;
		}

		if (fileList.size() > 0) {
			applyDB(fileList);
		}
		if (parent != null) {
			cloudFilesMap_cache.put(parent.getCloudId(), parent);
		}
		return true;
	}

	public boolean isFileExistInDB(DriveFile driveFile) {
		boolean ret = false;

		// try-with-resources skips close() on a null resource, and a null cursor leaves the result
		// false.
		try (Cursor cursor = getDatabaseHelper().query("files", new String[] { "source_media_id" }, "source_media_id=?", new String[] { driveFile.fileId }, null)) {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Each change is handled as a permanent deletion, an update of an existing row, or a queued
	 * insert; all inserts are written in one call at the end, and the caller's list is emptied.
	 */
	public void putDBforDeltaSync(ArrayList<DriveFile> driveFileList) {
		ArrayList<ContentValues> fileList = new ArrayList<ContentValues>();
		for (DriveFile driveFile : driveFileList) {
			if (driveFile.permanentlyDeleted) {
				deleteDB(driveFile.type, driveFile.fileId);
				continue;
			}
			if (TextUtils.equals(driveFile.type, DriveFile.FOLDER)) {
				// Folders are also registered in the folders table through findOrSaveDirectory
				// before their files row is written.
				CloudDirectory parent = new CloudDirectory(this, null, null);
				parent.setCloudId(driveFile.parent);
				CloudDirectory dir = new CloudDirectory(this, parent, driveFile.name);
				dir.setCloudId(driveFile.fileId);
				dir.setParentCloudId(driveFile.parent);
				dir.setRoot(driveFile.isRoot());

				getDatabaseHelper().findOrSaveDirectory(dir);
			}
			// If the file is already in the DB, update it; otherwise queue it for insertion
			try (Cursor cursor = getDatabaseHelper().query("files", new String[] { "source_media_id" }, "source_media_id=?", new String[] { driveFile.fileId }, null)) {
				// An existing row is overwritten in place instead of being inserted a second time;
				// continue still closes the cursor.
				if (cursor != null && cursor.moveToFirst()) {
					//File is in DB
					getDatabaseHelper().update("files", "source_media_id=?", new String[] { driveFile.fileId }, toContentValues(makeParent(driveFile), driveFile));
					continue;
				}
				//File is not in DB
				fileList.add(toContentValues(makeParent(driveFile), driveFile));
			}
		}
		if (fileList.size() > 0) {
			applyDB(fileList);
		}
		driveFileList.clear();
	}

	/**
	 * Only folders are handled: a FILE, a null file or a null id returns at once.
	 */
	public void updatePathRenamed(DriveFile driveFile) {
		if (driveFile == null || driveFile.fileId == null) {
			return;
		}
		if (TextUtils.equals(driveFile.type, DriveFile.FILE)) {
			return;
		}

		CloudDirectory parent = new CloudDirectory(this, null, null);
		parent.setCloudId(driveFile.fileId);

		String rootPath = null;

		// rootPath stays null for "/" or trash paths; the first queued item then has a null path
		// and is skipped, so nothing is rewritten.
		if (parent != null && !parent.getPath().equals("/") && !parent.getPath().contains(CloudGatewayMediaStore.Trash.Trash_ID)) {
			rootPath = parent.getPath();
		}

		// Walk the renamed folder's subtree breadth-first, rewriting each child's path
		PathItem tmpPathItem = null;
		Queue<PathItem> cloudIdQToUpdate = new LinkedList<PathItem>();
		cloudIdQToUpdate.add(new PathItem(driveFile.fileId, rootPath));

		// Walks breadth-first: each folder's rows are found by parent_cloud_id, their paths
		// rebuilt, and child folders queued with their new path.
		while (cloudIdQToUpdate != null && !cloudIdQToUpdate.isEmpty()) {
			tmpPathItem = cloudIdQToUpdate.remove();
			if (tmpPathItem == null) {
				break;
			}

			if (tmpPathItem.fileId == null || tmpPathItem.filePath == null) {
				continue;
			}

			try (Cursor cursor = getDatabaseHelper().query("files", null, "parent_cloud_id =?", new String[] { tmpPathItem.fileId }, null)) {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							String orgFileName = cursor.getString(cursor.getColumnIndex("_display_name"));
							String orgFileId = cursor.getString(cursor.getColumnIndex("source_media_id"));
							String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));

							// The cursor must be advanced before continue, or the loop would read
							// the same row again forever.
							if (orgFileName == null || orgFileId == null) {
								cursor.moveToNext();
								continue;
							}

							ContentValues cv = new ContentValues();
							// E.g. folder path "/A" and child "x" give "/A/x"; if "x" is a folder
							// it is queued, so its child "y" becomes "/A/x/y".
							String updatePath = tmpPathItem.filePath + "/" + orgFileName;
							cv.put("_data", updatePath);
							updateDB(DatabaseHelper.TABLE_TYPE.FILE, orgFileId, cv);
							cursor.moveToNext();

							if (CloudStorageSync.MIME_TYPE_DIR.equals(mimeType)) {
								cloudIdQToUpdate.add(new PathItem(orgFileId, updatePath));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Pairs a folder's cloud id with the new path its children go under.
	 */
	private static class PathItem {
		String fileId;
		String filePath;

		PathItem(String fileId, String filePath) {
			this.fileId = fileId;
			this.filePath = filePath;
		}
	}

	/**
	 * cloudFile must be a CloudDirectory or the cast throws; the root is listed by the literal id
	 * "root", and the result is putDBforFullSync's.
	 */
	@Override
	public boolean loadDirectoryFiles(CloudFile cloudFile, AddFileListener consumer) throws Exception {
		Log.d(this, "loadDirectoryFiles() called");
		if (cloudFile == null) {
			Log.d(this, "loadDirectoryFiles() - file = null, return false");
			return false;
		}

		CloudDirectory dir = (CloudDirectory) cloudFile;
		Log.d(this, "loadDirectoryFiles() - file path = " + cloudFile.getPath() + ", file name = : " + cloudFile.getName());
		List<DriveFile> filelist = getChildFiles((dir.isRoot()) ? "root" : dir.getCloudId());

		Log.d(this, "loadDirectoryFiles() - filelist is : " + filelist);
		if (filelist != null) {
			return putDBforFullSync(dir, filelist);
		}
		return false;
	}

	/**
	 * Downloads the file from the first byte of the range on into the cache, e.g. "bytes=2-4" of a 10-byte file
	 * gives its bytes 2 to 4 and the content range "bytes 2-4/10".
	 */
	@Override
	public CloudStreamInfo getFile(String path, String rangeHeader) throws FileNotFoundException {
		DriveFile driveFile = new DriveFile();
		String mimeType;
		long size;
		// Folder rows are excluded and rows are ordered by trashed, so when several rows share a
		// path the first by that column is used.
		try (Cursor cursor = getDatabaseHelper().query("files", new String[] { "source_media_id", "mime_type", "_size" }, "_data=? AND mime_type<>?", new String[] { path, CloudStorageSync.MIME_TYPE_DIR }, "trashed")) {
			if (cursor == null || !cursor.moveToFirst()) {
				throw new FileNotFoundException("No cloud file at " + path);
			}
			driveFile.fileId = cursor.getString(0);
			mimeType = cursor.getString(1);
			size = cursor.getLong(2);
		}
		driveFile.type = DriveFile.FILE;
		driveFile.size = size;
		long first = 0;
		// For an empty file last is -1, so nothing is downloaded and the stream has length 0.
		long last = size - 1;
		Matcher range = RANGE_PATTERN.matcher((rangeHeader == null) ? "" : rangeHeader);
		boolean ranged = range.matches();
		if (ranged) {
			first = Long.parseLong(range.group(1));
			if (!range.group(2).isEmpty()) {
				// The end is clipped to the file, e.g. "bytes=5-20" on 10 bytes gives 5 to 9 and
				// the content range "bytes 5-9/10".
				last = Math.min(last, Long.parseLong(range.group(2)));
			}
		}
		SamsungCloudDrive drive = getDrive(getContext());
		if (drive == null) {
			throw new FileNotFoundException("No drive for " + path);
		}
		try {
			File cached = File.createTempFile("drive", null, getContext().getCacheDir());
			try {
				// The download writes from the range's first byte on, at that offset of the file; an
				// empty file has nothing to download.
				if (first <= last) {
					drive.files.download(driveFile, cached.getParent(), cached.getName(), first, null, null);
				}
				try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
					// Truncates the file right after the range's last byte, so the stream ends
					// there; the bytes before first are skipped by skip(first).
					file.setLength(last + 1);
				}
				InputStream stream = new FileInputStream(cached);
				stream.skip(first);
				return new CloudStreamInfo(stream, last + 1 - first, mimeType, ranged ? "bytes " + first + "-" + last + "/" + size : null);
			} finally {
				// The open stream keeps reading the file's bytes.
				cached.delete();
			}
		} catch (IOException | SamsungCloudException e) {
			// The method may only throw FileNotFoundException, so the cause is attached to keep
			// the real error.
			FileNotFoundException notFound = new FileNotFoundException("Reading " + path + " failed");
			notFound.initCause(e);
			throw notFound;
		}
	}

	/**
	 * The files row is always removed; the folders row only when the type is a folder.
	 */
	public void deleteDB(String fileType, String fileId) {
		getDatabaseHelper().delete("files", "source_media_id=?", new String[] { fileId });
		if (TextUtils.equals(fileType, DriveFile.FOLDER)) {
			getDatabaseHelper().delete("folders", "source_media_id=?", new String[] { fileId });
		}
	}

	/**
	 * type must not be null, since a switch on a null enum throws NullPointerException; BOTH
	 * writes the same values to both tables.
	 */
	public void updateDB(DatabaseHelper.TABLE_TYPE type, String fileId, ContentValues values) {
		String queryWhere = "source_media_id=?";
		switch (type) {
		case FILE:
			getDatabaseHelper().update("files", queryWhere, new String[] { fileId }, values);
			break;
		case FOLDER:
			getDatabaseHelper().update("folders", queryWhere, new String[] { fileId }, values);
			break;
		case BOTH:
			getDatabaseHelper().update("files", queryWhere, new String[] { fileId }, values);
			getDatabaseHelper().update("folders", queryWhere, new String[] { fileId }, values);
			break;
		}
	}

	/**
	 * parent must be non-null; the files row takes its path from file.parent via makeParent, not
	 * from the parent argument, and the directory object is built even when only FILE is written.
	 */
	public void insertDB(DatabaseHelper.TABLE_TYPE type, DriveFile parent, DriveFile file) {
		Log.d(this, "insertDB() - file : " + file.fileId + " " + file.name);
		ArrayList<ContentValues> fileList = new ArrayList<ContentValues>();
		fileList.add(toContentValues(makeParent(file), file));
		CloudDirectory parentDir = new CloudDirectory(this, null, parent.name);
		parentDir.setCloudId(parent.fileId);
		CloudDirectory dir = new CloudDirectory(this, parentDir, file.name);
		dir.setCloudId(file.fileId);
		dir.setParentCloudId(parent.fileId);
		dir.setRoot(file.isRoot());

		switch (type) {
		case FILE:
			getDatabaseHelper().newInsert("files", fileList);
			break;
		case FOLDER:
			getDatabaseHelper().addDirectory(dir);
			break;
		case BOTH:
			getDatabaseHelper().addDirectory(dir);
			getDatabaseHelper().newInsert("files", fileList);
			break;
		}
	}

	/**
	 * Removes under the queue's lock so concurrent callers never take the same directory; returns
	 * null when the queue is empty.
	 */
	public CloudDirectory getDirectoryFromQtoSync() {
		synchronized (cloudDirListQToSync) {
			Log.i(this, "getDirectoryFromQtoSync()");
			CloudDirectory cloudDir = null;

			if (!cloudDirListQToSync.isEmpty()) {
				cloudDir = cloudDirListQToSync.remove();
			} else {
				Log.i(this, "getDirectoryFromQtoSync(), Q has no item.");
			}

			return cloudDir;
		}
	}

	@Override
	public String sanitizeFileName(String filename) {
		if (filename == null) {
			return null;
		}
		String sanitized = INVALID_CHARS_PATTERN.matcher(filename.trim()).replaceAll("~");
		if (sanitized.endsWith(".")) {
			// Starts one before the end because the last character is already known to be a dot.
			int i = sanitized.length() - 2;
			while (i >= 0 && sanitized.charAt(i) == '.') {
				i--;
			}
			if (i >= 0) {
				sanitized = sanitized.substring(0, i + 1);
			} else {
				sanitized = "~";
			}
		}
		if (INVALID_LIST.contains(sanitized)) {
			sanitized = sanitized + "~";
		}
		// The log also fires when only trimming changed the name.
		if (!sanitized.equals(filename)) {
			Log.d(this, "sanitizeFileName() - \"" + filename + "\" -> \"" + sanitized + "\"");
		}
		return sanitized;
	}
}
