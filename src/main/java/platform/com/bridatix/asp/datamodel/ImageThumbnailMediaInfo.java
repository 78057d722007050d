package platform.com.mfluent.asp.datamodel;

import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

/**
 * The image rows of FILES, under the path of the image thumbnails.
 */
public class ImageThumbnailMediaInfo extends FilesMediaInfo {

    private static final ImageThumbnailMediaInfo sInstance = new ImageThumbnailMediaInfo();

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
}
