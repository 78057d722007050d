package platform.com.mfluent.asp.datamodel;

import android.database.Cursor;

import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

/**
 * The image rows of FILES, under the path of the image thumbnails. An entry opens as the image itself, so its
 * thumbnail and full sizes are the row's width and height.
 */
public class ImageThumbnailMediaInfo extends FilesMediaInfo {

    private static final ImageThumbnailMediaInfo sInstance = new ImageThumbnailMediaInfo();

    protected ImageThumbnailMediaInfo() {
    }

    public static ImageThumbnailMediaInfo getInstance() {
        return sInstance;
    }

    @Override
    protected String getContentPath() {
        return CloudGatewayMediaStore.Images.Thumbnails.PATH;
    }

    @Override
    public String getFilteredMediaTypeArg() {
        return Integer.toString(CloudGatewayMediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
    }

    @Override
    public Cursor handleQuery(final MediaInfoContext ctx, final String[] projection, final String selection,
                              final String[] selectionArgs, final String sortOrder, final String groupBy,
                              final String having, final String limit, final long id) {
        final String[] columns = projection == null ? null : projection.clone();
        for (int i = 0; columns != null && i < columns.length; i++) {
            // thumb_width becomes "width AS thumb_width", and so on
            columns[i] = columns[i].replaceFirst("^(thumb|full)_(width|height)$", "$2 AS $0");
        }
        return super.handleQuery(ctx, columns, selection, selectionArgs, sortOrder, groupBy, having, limit, id);
    }
}
