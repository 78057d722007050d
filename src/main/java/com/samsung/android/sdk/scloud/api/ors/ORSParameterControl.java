/*
 * Writes request parameters into ContentValues under fixed string keys and reads them back. Values
 * come back either raw for the job classes or as ready "name=value" query fragments. Required
 * inputs (server id, file name, sync path, target cid) and required JSON response fields throw
 * SamsungCloudException with INVALID_VALUE when absent. Optional query fragments give an empty
 * string instead, which the job classes still append followed by '&'.
 */
package com.samsung.android.sdk.scloud.api.ors;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.File;
import java.util.Map;

/**
 * This class provide parameter each ORSAPi
 * (set parameter : setXXX,  get parameter : getXXX )
 */
public class ORSParameterControl {



	public static void setServerId(ContentValues contentValues, String serverId) {
		contentValues.put("serverId", serverId);
	}

	/**
	 * Guarantees a trailing separator, so a name can be appended directly. For example, "a/b"
	 * becomes "a/b/", while "a/b/" is stored unchanged.
	 */
	public static void setFolderPath(ContentValues contentValues, String folderPath) {
		contentValues.put("folder_path", !folderPath.endsWith(File.separator) ? folderPath
				+ File.separator
				: folderPath);
	}

	public static void setFileName(ContentValues contentValues, String fileName) {
		contentValues.put("file_name", fileName);
	}

	public static void setPublish(ContentValues contentValues, String publish) {
		contentValues.put("publish", publish);
	}

	public static void setSyncFilePath(ContentValues contentValues, String syncFilePath) {
		contentValues.put("ors.sync.path", syncFilePath);
	}

	public static void setModifiedAfter(ContentValues contentValues, long modifiedAfter) {
		contentValues.put("modified_after", modifiedAfter);
	}

	/**
	 * Nothing is added for a null cursor. Otherwise a one-entry ContentValues holding "next" is
	 * put into the map under the key "next".
	 */
	public static void setNext(Map<String, ContentValues> contentParamMap, String next) {
		if (next != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("next", next);
			contentParamMap.put("next", contentValues);
		}
	}

	public static void setFilePaths(ContentValues contentValues, String paths) {
		contentValues.put("file_paths", paths);
	}

	public static void setTargetCid(ContentValues contentValues, String targetCid) {
		contentValues.put("target_cid", targetCid);
	}

	/**
	 * Reads serverTimestamp from a JSON response and fails with INVALID_VALUE when the field is
	 * absent.
	 */
	public static long getServerTimeStamp(JsonObject json) throws SamsungCloudException {
		if (!json.has("serverTimestamp")) {
			throw new SamsungCloudException("no exist param, serverTimeStamp",
					SamsungCloudException.Code.INVALID_VALUE);
		}
		return json.get("serverTimestamp").getAsLong();
	}

	/**
	 * A missing serverId stops request building with an exception, so no job sends a URL without
	 * an object id.
	 */
	public static String getServerId(ContentValues contentValues) throws SamsungCloudException {
		if (!contentValues.containsKey("serverId")) {
			throw new SamsungCloudException("no exist param, serverId",
					SamsungCloudException.Code.INVALID_VALUE);
		}
		return contentValues.getAsString("serverId");
	}

	/**
	 * Unlike the other required getters, a missing folder path gives an empty string rather than
	 * an exception.
	 */
	public static String getFolderPath(ContentValues contentValues) throws SamsungCloudException {
		if (contentValues.containsKey("folder_path"))
			return contentValues.getAsString("folder_path");
		else
			return "";
	}


	public static String getFileName(ContentValues contentValues) throws SamsungCloudException {
		if (!contentValues.containsKey("file_name")) {
			throw new SamsungCloudException("no exist param, fileName",
					SamsungCloudException.Code.INVALID_VALUE);
		}
		return contentValues.getAsString("file_name");
	}


	public static String getSyncFilePath(ContentValues contentValues) throws SamsungCloudException {
		if (!contentValues.containsKey("ors.sync.path")) {
			throw new SamsungCloudException("no exist param, syncFilePath",
					SamsungCloudException.Code.INVALID_VALUE);
		}
		return contentValues.getAsString("ors.sync.path");
	}

	/**
	 * public_url is optional; null is returned when the response lacks it.
	 */
	public static String getPublicUrl(JsonObject json) {
		return json.has("public_url") ? json.get("public_url").getAsString() : null;
	}

	public static String getPath(JsonObject json) throws SamsungCloudException {
		if (!json.has("path")) {
			throw new SamsungCloudException("no exist param, path", SamsungCloudException.Code.INVALID_VALUE);
		}
		return json.get("path").getAsString();
	}

	public static String getTag(JsonObject json) throws SamsungCloudException {
		if (!json.has("tag")) {
			throw new SamsungCloudException("no exist param, tag", SamsungCloudException.Code.INVALID_VALUE);
		}
		return json.get("tag").getAsString();
	}

	public static boolean isDeleted(JsonObject json) throws SamsungCloudException {
		if (!json.has("deleted")) {
			throw new SamsungCloudException("no exist param, deleted", SamsungCloudException.Code.INVALID_VALUE);
		}
		// The value is read as a string and parsed case-insensitively. "true" or "TRUE" gives
		// true, and any other text gives false.
		return Boolean.parseBoolean(json.get("deleted").getAsString());
	}


	/**
	 * Returns a ready query fragment such as "publish=x", or an empty string when absent.
	 */
	public static String getPublish(ContentValues contentValues) {
		return contentValues.containsKey("publish") ? "publish="
				+ contentValues.getAsString("publish") : "";
	}


	/**
	 * Formats a size as a query fragment. For example, 2048 gives "file_size=2048".
	 */
	public static String getFileSize(long fileSize) {
		return "file_size=" + fileSize;
	}

	public static String getModifiedAfter(ContentValues contentValues) {
		return contentValues.containsKey("modified_after") ? "modified_after="
				+ contentValues.getAsLong("modified_after") : "";
	}

	/**
	 * The stored cursor is read as a Long and emitted under the query name "start". For example,
	 * 20 gives "start=20".
	 */
	public static String getNext(ContentValues contentValues) {
		return contentValues.containsKey("next") ? "start="
				+ contentValues.getAsLong("next") : "";
	}


	/**
	 * target_cid is required. The fragment comes back already prefixed, such as "target_cid=abc".
	 */
	public static String getTargetCid(ContentValues contentValues) throws SamsungCloudException {
		if (!contentValues.containsKey("target_cid")) {
			throw new SamsungCloudException("no exist param, targetCid", SamsungCloudException.Code.INVALID_VALUE);
		}
		return "target_cid=" + contentValues.getAsString("target_cid");
	}

	/**
	 * The optional tag fragment reads from ContentValues; the JSON overload above reads a required
	 * response field instead.
	 */
	public static String getTag(ContentValues contentValues) {
		return contentValues.containsKey("tag") ? "tag="
				+ contentValues.getAsString("tag") : "";
	}
}
