package platform.com.mfluent.asp.media;

import android.content.Context;

import java.io.File;

/**
 * The thumbnail files of the image and video entries, in the app's cache folder. They are named by entry id, so the
 * cache is cleared whenever the entry ids start over.
 */
public class AspThumbnailCache {

    private static AspThumbnailCache sInstance;

    private final File mDir;

    private AspThumbnailCache(final Context context) {
        mDir = new File(context.getCacheDir(), "thumbnails");
    }

    public static synchronized AspThumbnailCache getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new AspThumbnailCache(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The thumbnail file of the entry. */
    public File getFile(final long entryId) {
        mDir.mkdirs();
        return new File(mDir, Long.toString(entryId));
    }

    public synchronized void clearCache() {
        final File[] files = mDir.listFiles();
        if (files != null) {
            for (final File file : files) {
                file.delete();
            }
        }
    }
}
