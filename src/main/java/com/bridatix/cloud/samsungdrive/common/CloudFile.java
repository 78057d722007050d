package com.bridatix.cloud.samsungdrive.common;

/**
 * A file of a cloud storage, named under its parent directory.
 */
public class CloudFile {

	protected final CloudContext cloudContext;

	private final CloudDirectory parent;

	private final String name;

	public CloudFile(CloudContext cloudContext, CloudDirectory parent, String name) {
		this.cloudContext = cloudContext;
		this.parent = parent;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The parent's path and the name, e.g. "/Docs" and "a.txt" give "/Docs/a.txt"; without a parent the file is
	 * under the root.
	 */
	public String getPath() {
		String parentPath = (parent == null) ? "/" : parent.getPath();
		return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
	}
}
