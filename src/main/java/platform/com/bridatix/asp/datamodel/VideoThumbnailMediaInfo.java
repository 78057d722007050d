package platform.com.mfluent.asp.datamodel;

import com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore;

/**
 * The video rows of FILES, under the path of the video thumbnails.
 */
public class VideoThumbnailMediaInfo extends FilesMediaInfo {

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
}
