package platform.com.mfluent.asp.datamodel;

import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The files of the devices: table FILES. An entry opens as the file its _data names.
 */
public class FilesMediaInfo extends MediaInfo {

    private static final FilesMediaInfo sInstance = new FilesMediaInfo();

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
    protected String getContentPath() {
        return "files";
    }

    @Override
    public String[] getStreamContentType(final MediaInfoContext ctx) {
        final String mimeType = getEntryValue(ctx, Long.parseLong(ctx.uri.getLastPathSegment()), "mime_type");
        return mimeType == null ? null : new String[] {mimeType};
    }

    @Override
    public ParcelFileDescriptor openFile(final MediaInfoContext ctx, final long entryId) throws FileNotFoundException {
        final String path = getEntryValue(ctx, entryId, "_data");
        if (path == null) {
            throw new FileNotFoundException("No file for " + ctx.uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private String getEntryValue(final MediaInfoContext ctx, final long entryId, final String column) {
        final Cursor cursor = ctx.db.query(getTableName(), new String[] {column}, "_id=?",
                new String[] {Long.toString(entryId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
