package com.bridatix.cloud.samsungdrive.common;

import android.content.Context;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.asp.cloudstorage.api.sync.CloudStreamInfo;

import java.io.FileNotFoundException;

/**
 * What a cloud plug-in knows of one cloud storage: how to list a directory into the cloud database and how to read a
 * file. The {@link CloudStorageSync} that owns the context sets {@link #cloudStorage}; the app context and the
 * database are the storage's.
 */
public abstract class CloudContext {

	/**
	 * Told of the files a directory listing finds.
	 */
	public interface AddFileListener {
	}

	public CloudStorageSync cloudStorage = null;

	public Context getContext() {
		return cloudStorage.getContext();
	}

	public DatabaseHelper getDatabaseHelper() {
		return cloudStorage.getDatabaseHelper();
	}

	/**
	 * Lists the directory's children from the cloud into the database; false when they could not all be written.
	 */
	public abstract boolean loadDirectoryFiles(CloudFile cloudFile, AddFileListener consumer) throws Exception;

	/**
	 * The bytes of the file at that path, the whole file or the range of a "bytes=first-[last]" header.
	 */
	public abstract CloudStreamInfo getFile(String path, String rangeHeader) throws FileNotFoundException;

	/**
	 * The name as this cloud stores it; unchanged unless the plug-in knows better.
	 */
	public String sanitizeFileName(String filename) {
		return filename;
	}
}
