/*
 * Pairs a file with its image info, which is either built from a given ImageInfo or read lazily
 * from a separate serialized info file.
 */
package uicommon.com.mfluent.asp.util;

import com.bridatix.asp.common.media.thumbnails.ImageInfo;
import com.bridatix.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import platform.com.mfluent.asp.util.IOUtils;

public class FileImageInfo {
	private final File mFile;
	private final File mImageInfoFile;
	private ImageInfo mImageInfo;
	
	public FileImageInfo(ImageInfo imageInfo, File file) {
		mImageInfo = new ImageInfo(imageInfo);
		
		mFile = file;
		// No info file is kept because mImageInfo is already set, so getImageInfo never reads one
		// for this object.
		mImageInfoFile = null;
	}
	
	public FileImageInfo(File imageInfoFile, File file) {
		mFile = file;
		mImageInfoFile = imageInfoFile;
	}
	
	// Lazily deserializes the image info from the info file on first access.
	public ImageInfo getImageInfo() {
		if (mImageInfo == null) {
			FileInputStream is = null;
			ObjectInputStream ois = null;
			try {
				is = new FileInputStream(mImageInfoFile);
				ois = new ObjectInputStream(is);
				mImageInfo = (ImageInfo) ois.readObject();
			} catch (Exception ex) {
				// On any failure the error is only logged and null is returned, so the next call
				// tries the file again.
				Log.e(this, "getImageInfo() - Exception : " + ex);
			} finally {
				IOUtils.closeQuietly(ois);
				IOUtils.closeQuietly(is);
			}
		}
		return mImageInfo;
	}
	
	public File getFile() {
		return mFile;
	}
}
