package com.bridatix.cloud.samsungdrive.common;

import android.database.Cursor;

/**
 * A directory of a cloud storage with its cloud id. The root's path is "/". A directory built from a cloud id alone
 * (no name) finds its path in the cloud database, from the row of the files table that has its id.
 */
public class CloudDirectory extends CloudFile {

	private static final String ROOT_CLOUD_ID = "root";

	private String cloudId;

	private String parentCloudId;

	private boolean root;

	public CloudDirectory(CloudContext cloudContext, CloudDirectory parent, String name) {
		super(cloudContext, parent, name);
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getParentCloudId() {
		return parentCloudId;
	}

	public void setParentCloudId(String parentCloudId) {
		this.parentCloudId = parentCloudId;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	/**
	 * "/" for the root, and also for a directory without a name that the database does not know.
	 */
	@Override
	public String getPath() {
		if (root || ROOT_CLOUD_ID.equals(cloudId) || (getName() == null && cloudId == null)) {
			return "/";
		}
		if (getName() != null) {
			return super.getPath();
		}
		try (Cursor cursor = cloudContext.getDatabaseHelper().query("files", new String[] { "_data" }, "source_media_id=?", new String[] { cloudId }, null)) {
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				return cursor.getString(0);
			}
		}
		return "/";
	}
}
