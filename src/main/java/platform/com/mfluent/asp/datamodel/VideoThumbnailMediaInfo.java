/*
 * Serves the video-thumbnail media type: handleQuery, inherited from ImageThumbnailMediaInfo, gets
 * the media_type filter from getFilteredMediaTypeArg, so only video rows of FILES match. openFile
 * decodes a frame from the video at the entry's _data path. It writes that frame into the cache
 * file for the entry id and returns a read-only descriptor on it.
 */
package platform.com.mfluent.asp.datamodel;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import platform.com.mfluent.asp.media.AspThumbnailCache;

/**
 * The video rows of FILES, under the path of the video thumbnails. An entry opens as the video's first frame, kept as
 * a JPEG in the thumbnail cache.
 */
public class VideoThumbnailMediaInfo extends ImageThumbnailMediaInfo {

    private static final VideoThumbnailMediaInfo sInstance = new VideoThumbnailMediaInfo();

    public static VideoThumbnailMediaInfo getInstance() {
        return sInstance;
    }

    @Override
    protected String getContentPath() {
        return CloudGatewayMediaStore.Video.Thumbnails.PATH;
    }

    @Override
    public String getFilteredMediaTypeArg() {
        return Integer.toString(CloudGatewayMediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
    }

    @Override
    public ParcelFileDescriptor openFile(final MediaInfoContext ctx, final long entryId) throws FileNotFoundException {
        // One cache file per entry id; FileOutputStream truncates it, so each open rewrites the
        // thumbnail.
        final File thumb = AspThumbnailCache.getInstance(ctx.provider.getContext()).getFile(entryId);
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getEntryValue(ctx, entryId, "_data"));
            // The time is in microseconds, so 0 asks for the frame at the start of the video.
            final Bitmap frame = retriever.getFrameAtTime(0);
            try (OutputStream out = new FileOutputStream(thumb)) {
                // JPEG at quality 90 on the 0 to 100 scale.
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            retriever.release();
        } catch (final IOException e) {
            // Only an IOException is mapped here, and the new exception does not carry it as its
            // cause.
            throw new FileNotFoundException("No frame for " + ctx.uri);
        }
        return ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
