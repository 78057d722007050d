/*
 * Builds and reads per-item sync records held in ContentValues under fixed string keys: server id,
 * local id, deleted flag, new flag, tag, timestamp, file name, sync file path and a result code.
 * createItem starts a record and the setters amend it afterwards. The three result-code setters
 * record an outcome, which isUploadSuccess, isDownloadSuccess and isFailDuplicated read back.
 * Getters return null for absent values, except isDeleted and isNew, which fall back to false.
 */
package com.samsung.android.sdk.scloud.api.ors;

import android.content.ContentValues;

import com.samsung.android.sdk.scloud.api.SyncContract;
import com.samsung.android.sdk.scloud.api.file.FileApiContract;
import com.samsung.android.sdk.scloud.util.LOG;

import java.util.UUID;

public class ORSApiContract implements SyncContract {
	private static final String LOG_TAG = ORSApiContract.class.getSimpleName();

	public interface Parameter extends FileApiContract.Parameter {
		String PUBLIC_TOKEN_LIST = "public_token_list";
		String FILE_PATHS = "file_paths";
		String TOTAL_SIZE = "TOTAL_SIZE";
	}

	public interface SERVER_API extends SyncContract.SERVER_API {
		String UPLOAD_TOKEN = "UPLOAD_TOKEN";
		String UPLOAD_CHECK = "UPLOAD_CHECK";
		String LINK = "LINK";
		String GET_TOKENS = "GET_TOKENS";
	}

	/**
	 * The path key "ors.sync.path" and the server id key "serverId" are the same literals
	 * ORSParameterControl uses, so values written by one class are read by the other's getters.
	 */
	private static final String SYNC_FILE_PATH = "ors.sync.path";
	private static final String LOCAL_ID = "localId";
	private static final String TIME_STAMP = "timeStamp";
	private static final String DELETED = "deleted";
	private static final String NEW = "new";
	private static final String FILE_NAME = "fileName";
	private static final String SERVER_ID = "serverId";
	private static final String TAG = "tag";
	private static final String RESULT_CODE = "rcode";

	/**
	 * The result codes share the single RESULT_CODE key, so each result setter overwrites the
	 * previous outcome and a record holds at most one.
	 */
	private static final int UPLOAD_SUCCESS = 200;
	private static final int DOWNLOAD_SUCCESS = 100;
	private static final int FAIL_DUPLICATED_SYNC_KEY = 320;


	/**
	 * A null key marks the record as new and gives it a random UUID as server id. For example,
	 * createItem(null, 5, "a", false) yields new=true, a fresh UUID, localId=5 and deleted=false.
	 * A non-null key is kept as given with new=false. Each call returns a fresh ContentValues.
	 */
	public static ContentValues createItem(String key, long localId, String tag, boolean deleted) {
		ContentValues contentValues = new ContentValues();
		if (key == null) {
			contentValues.put(NEW, true);
			contentValues.put(SERVER_ID, UUID.randomUUID().toString());
		} else {
			contentValues.put(NEW, false);
			contentValues.put(SERVER_ID, key);
		}
		contentValues.put(LOCAL_ID, localId);
		contentValues.put(DELETED, deleted);
		contentValues.put(TAG, tag);

		// The SERVER_ID and NEW values are read back from the record so the log shows the
		// generated UUID, not the null key.
		if (LOG.isLogEnabled()) {
			LOG.d(LOG_TAG, "------------------------ Create Item ------------------------");
			LOG.d(LOG_TAG, "key : " + contentValues.get(SERVER_ID));
			LOG.d(LOG_TAG, "isNew : " + contentValues.get(NEW));
			LOG.d(LOG_TAG, "tag : " + tag);
			LOG.d(LOG_TAG, "deleted : " + deleted);
			LOG.d(LOG_TAG, "--------------------------------------------------------------");

		}

		return contentValues;
	}

	/**
	 * The older form stores a timestamp and file name in place of a tag; the key handling is the
	 * same as the tag variant.
	 */
	@Deprecated
	public static ContentValues createItem(String key, long localId, long timeStamp, boolean deleted, String fileName) {
		ContentValues contentValues = new ContentValues();
		if (key == null) {
			contentValues.put(NEW, true);
			contentValues.put(SERVER_ID, UUID.randomUUID().toString());
		} else {
			contentValues.put(NEW, false);
			contentValues.put(SERVER_ID, key);
		}

		contentValues.put(LOCAL_ID, localId);
		contentValues.put(TIME_STAMP, timeStamp);
		contentValues.put(DELETED, deleted);
		contentValues.put(FILE_NAME, fileName);

		if (LOG.isLogEnabled()) {
			LOG.d(LOG_TAG, "------------------------ Create Item ------------------------");
			LOG.d(LOG_TAG, "key : " + contentValues.get(SERVER_ID));
			LOG.d(LOG_TAG, "isNew : " + contentValues.get(NEW));
			LOG.d(LOG_TAG, "timeStamp : " + timeStamp);
			LOG.d(LOG_TAG, "deleted : " + deleted);
			LOG.d(LOG_TAG, "fileName : " + fileName);
			LOG.d(LOG_TAG, "--------------------------------------------------------------");

		}

		return contentValues;
	}

	public static void addSyncFileInfo(ContentValues contentValues, String syncFilePath) {
		contentValues.put(SYNC_FILE_PATH, syncFilePath);
	}

	/**
	 * Returns the same instance it was given, so the call can be chained.
	 */
	public static ContentValues setLocalId(Long id, ContentValues contentValues) {
		contentValues.put(LOCAL_ID, id);
		return contentValues;
	}

	public static void setDeleted(ContentValues contentValues, boolean isDeleted) {
		contentValues.put(DELETED, isDeleted);
	}

	public static void setIsNew(ContentValues contentValues, boolean isNew) {
		contentValues.put(NEW, isNew);
	}

	public static void setKey(ContentValues contentValues, String key) {
		contentValues.put(SERVER_ID, key);
	}

	public static void setTimeStamp(ContentValues contentValues, long time) {
		contentValues.put(TIME_STAMP, time);
	}

	public static void setFileName(ContentValues contentValues, String fileName) {
		contentValues.put(FILE_NAME, fileName);
	}

	public static void setUploadComplete(ContentValues contentValues) {
		contentValues.put(RESULT_CODE, UPLOAD_SUCCESS);
	}

	public static void setDownloadComplete(ContentValues contentValues) {
		contentValues.put(RESULT_CODE, DOWNLOAD_SUCCESS);
	}

	public static void setDuplicatedKey(ContentValues contentValues) {
		contentValues.put(RESULT_CODE, FAIL_DUPLICATED_SYNC_KEY);
	}


	public static String getKey(ContentValues contentValues) {
		return contentValues.getAsString(SERVER_ID);
	}

	/**
	 * Reads the same key as getKey, so the two are interchangeable.
	 */
	public static String getServerId(ContentValues contentValues) {
		return contentValues.getAsString(SERVER_ID);
	}


	public static Long getLocalId(ContentValues contentValues) {
		return contentValues.getAsLong(LOCAL_ID);
	}

	public static Long getTimeStamp(ContentValues contentValues) {
		return contentValues.getAsLong(TIME_STAMP);
	}


	public static String getFileName(ContentValues contentValues) {
		return contentValues.getAsString(FILE_NAME);
	}

	public static Boolean isDeleted(ContentValues contentValues) {
		// A record with no deleted flag reads as false rather than null.
		Boolean deleteType = contentValues.getAsBoolean(DELETED);
		return deleteType != null ? deleteType : Boolean.valueOf(false);
	}

	public static Boolean isNew(ContentValues contentValues) {
		Boolean newType = contentValues.getAsBoolean(NEW);
		return newType != null ? newType : Boolean.valueOf(false);
	}

	public static String getFilePath(ContentValues contentValues) {
		return contentValues.getAsString(SYNC_FILE_PATH);
	}


	/**
	 * A missing result code gives false.
	 */
	public static boolean isDownloadSuccess(ContentValues contentValues) {
		// The setters store an Integer; getAsLong widens it to Long so the comparison with the int
		// constant holds. For example, a stored 100 matches DOWNLOAD_SUCCESS.
		Long result = contentValues.getAsLong(RESULT_CODE);
		return result != null && result.longValue() == DOWNLOAD_SUCCESS;
	}

	/**
	 * Same pattern as isDownloadSuccess; only a stored 200 returns true.
	 */
	public static boolean isUploadSuccess(ContentValues contentValues) {
		Long result = contentValues.getAsLong(RESULT_CODE);
		return result != null && result.longValue() == UPLOAD_SUCCESS;
	}


	/**
	 * Only a stored 320 counts as a duplicated-key failure; an absent code gives false.
	 */
	public static boolean isFailDuplicated(ContentValues contentValues) {
		Long result = contentValues.getAsLong(RESULT_CODE);
		return result != null && result.longValue() == FAIL_DUPLICATED_SYNC_KEY;
	}
}
