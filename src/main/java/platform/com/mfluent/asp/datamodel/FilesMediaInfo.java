/*
 * Maps the FILES media type: queries read the FILES_VIEW view, while writes and the entry lookups
 * of getEntryValue use FILES. openFile looks up the entry's _data. For a device-entry URI whose
 * device has a cloud sync engine, it copies that cloud file into a temporary cache file; otherwise
 * it opens _data as a local path.
 */
package platform.com.mfluent.asp.datamodel;

import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import com.bridatix.asp.cloudstorage.api.sync.CloudStorageSync;
import com.bridatix.asp.cloudstorage.api.sync.CloudStreamInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The files of the devices: table FILES. An entry opens as the file its _data names; an entry of a cloud device
 * ({@code files/device/<device>/entry/<id>} on its cloud database) as that cloud file's bytes.
 */
public class FilesMediaInfo extends MediaInfo {

    private static final FilesMediaInfo sInstance = new FilesMediaInfo();

    /**
     * Protected so that the thumbnail media types can extend this class.
     */
    protected FilesMediaInfo() {
    }

    public static FilesMediaInfo getInstance() {
        return sInstance;
    }

    @Override
    protected String getTableName() {
        return "FILES";
    }

    @Override
    protected String getQueryTableName() {
        return "FILES_VIEW";
    }

    @Override
    protected String getContentPath() {
        return "files";
    }

    @Override
    public String[] getStreamContentType(final MediaInfoContext ctx) {
        // The last URI segment must be a numeric entry id, or Long.parseLong throws; a null
        // mime_type means the entry has no stream.
        final String mimeType = getEntryValue(ctx, Long.parseLong(ctx.uri.getLastPathSegment()), "mime_type");
        return mimeType == null ? null : new String[] {mimeType};
    }

    @Override
    public ParcelFileDescriptor openFile(final MediaInfoContext ctx, final long entryId) throws FileNotFoundException {
        final String path = getEntryValue(ctx, entryId, "_data");
        // Covers both a missing row and a null _data value.
        if (path == null) {
            throw new FileNotFoundException("No file for " + ctx.uri);
        }
        if (ctx.patternId == ASPMediaStoreProvider.ASP_DEVICE_ENTRY_PATTERN) {
            // For "files/device/5/entry/9" the path segments are files, device, 5, entry, 9, so
            // index 2 gives device 5.
            final DeviceSLPF device = DataModelSLPF.getInstance().getDeviceById(Long.parseLong(ctx.uri.getPathSegments().get(2)));
            // A device with no row, or one that is not a signed-in drive storage, falls through to
            // the local file open.
            final CloudStorageSync cloudStorage = device == null ? null : device.getCloudStorageSync();
            if (cloudStorage != null) {
                // Here _data is the cloud-side path handed to the sync engine.
                return openCloudFile(ctx, cloudStorage.getFile(path, null));
            }
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * The cloud file's bytes, copied into the cache: the copy is read through its descriptor once its name is gone.
     */
    private static ParcelFileDescriptor openCloudFile(final MediaInfoContext ctx, final CloudStreamInfo info)
            throws FileNotFoundException {
        File copy = null;
        try {
            copy = File.createTempFile("cloud", null, ctx.provider.getContext().getCacheDir());
            // The try-with-resources closes both streams, so the copy is fully written before it
            // is opened.
            try (InputStream in = info.getStream(); OutputStream out = new FileOutputStream(copy)) {
                // Copies in 16 KiB chunks until read returns -1.
                final byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (final IOException e) {
            // openFile may throw only FileNotFoundException, so the IOException is wrapped and
            // kept as the cause.
            final FileNotFoundException notFound = new FileNotFoundException("Copying " + ctx.uri + " failed");
            notFound.initCause(e);
            throw notFound;
        } finally {
            // Runs after both success and failure, so a partial copy is removed too.
            if (copy != null) {
                copy.delete();
            }
        }
    }

    /**
     * Binds the id as a selection argument; returns null when no row matches or the column is
     * null.
     */
    protected String getEntryValue(final MediaInfoContext ctx, final long entryId, final String column) {
        final Cursor cursor = ctx.db.query(getTableName(), new String[] {column}, "_id=?",
                new String[] {Long.toString(entryId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
