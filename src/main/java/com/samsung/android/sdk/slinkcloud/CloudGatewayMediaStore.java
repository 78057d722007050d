/*
 * Defines the content URIs, MIME types, column names and call-method keys a client uses to address
 * a cloud-gateway content provider, and fetches thumbnails from it. Table holders for each media
 * kind build their URIs through the shared protected builders, which all prefix the current
 * AUTHORITY. FileBrowser builds and parses URIs whose device id and URL-encoded directory id sit
 * in fixed path segments. ThumbnailUtility queries the thumbnail tables, caps and scales sizes,
 * decodes bitmaps, and tracks in-flight requests in one concurrent map, so a cancel from another
 * thread can flag a fetch and notify the provider.
 */
package com.samsung.android.sdk.slinkcloud;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CloudGatewayMediaStore {
    /**
     * Gates every Log call in ThumbnailUtility; when false, failures there are silent and show
     * only as null returns.
     */
    public static boolean ENABLE_LOGGING = false;
    private static final String TAG = "mfl_ApiLib_" + CloudGatewayMediaStore.class.getSimpleName();
    /**
     * Builders read it each time they run, but the static CONTENT_URI fields of the nested classes
     * capture it once, when each nested class initializes. Assigning a new value afterwards
     * changes only URIs built later, such as those from getEntryUri or getContentUriForDevice.
     */
    public static String AUTHORITY = "com.samsung.android.slinkcloud.provider.cloudgateway";
    public static final String QUERY_STR_LIMIT = "limit";

    /**
     * MIME type for a list of rows: a fixed directory-cursor prefix followed by the table path, so
     * each path gets its own type.
     */
    protected static final String buildContentType(String path) {
        return "vnd.android.cursor.dir/vnd.samsunglink." + path;
    }

    /**
     * Single-row counterpart of buildContentType; only the cursor item prefix differs.
     */
    protected static final String buildEntryContentType(String path) {
        return "vnd.android.cursor.item/vnd.samsunglink." + path;
    }

    public static final Uri buildContentUri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    /**
     * Uses the file scheme with the authority as host and no path segments.
     */
    public static final Uri buildFileUri() {
        return Uri.parse("file://" + AUTHORITY);
    }

    protected static final Uri buildEntryIdUriForDevice(long deviceId, long id, String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path + "/device/" + deviceId + "/entry/" + id);
    }

    /**
     * Shape is path/entry/id. ThumbnailUtility also calls it with a thumbnail table path to form
     * the base URI onto which it appends its query parameters.
     */
    protected static final Uri buildEntryIdUri(long id, String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path + "/entry/" + id);
    }

    protected static final Uri buildDeviceContentUri(long deviceId, String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path + "/device/" + deviceId);
    }

    /**
     * Root column set: the _ID and _COUNT names of BaseColumns plus the device id, inherited by
     * most column interfaces below.
     */
    public interface BaseSamsungLinkColumns extends BaseColumns {
        // Column describing the id of the device the item belongs to.
        String DEVICE_ID = "device_id";
    }

    // columns from android.provider.MediaStore.MediaColumns and BaseSamsungLinkColumns.DEVICE_ID
    public interface MediaColumns extends MediaStore.MediaColumns, BaseSamsungLinkColumns {
        /**
         * Column names layered on the platform MediaColumns set; the image, video, audio,
         * directory, document and file column interfaces all inherit them.
         */
        String BURST_ID = "burst_id";
        String BURST_DUP_ID = "burst_dup_id";
        String DUP_ID = "dup_id";
        String MEDIA_TYPE = "media_type";
        String INDEX_CHAR = "index_char";
        String THUMB_WIDTH = "thumb_width";
        String THUMB_HEIGHT = "thumb_height";
        String FULL_URI = "full_uri";
        String THUMB_DATA = "thumb_data";
        String ASP_ID = "asp_id";
        String TRANSPORT_TYPE = "transport_type";
        String DEVICE_PRIORITY = "device_priority";
        String EXTERNAL_AUTO_UPLOAD_STATUS = "external_autoupload_status";
    }

    // columns of the thumbnail tables
    public interface ThumbnailColumns extends BaseSamsungLinkColumns {
        /**
         * WIDTH and HEIGHT, THUMB_WIDTH and THUMB_HEIGHT, FULL_WIDTH and FULL_HEIGHT are read in
         * that order by ThumbnailUtility as the cached file size, the thumbnail image size and the
         * full image size.
         */
        String HEIGHT = "height";
        String WIDTH = "width";

        String THUMB_WIDTH = "thumb_width";
        String THUMB_HEIGHT = "thumb_height";
        String FULL_WIDTH = "full_width";
        String FULL_HEIGHT = "full_height";

        String SIZE = "_size";
        String ORIENTATION = "orientation";

        // Thumbnail query parameters
        String QUERY_STR_WIDTH = "width";
        String QUERY_STR_HEIGHT = "height";
        /**
         * Query parameter names appended to thumbnail entry URIs; the skip flags go out as "true"
         * or "false" from Boolean.toString, and the width and height names share their string
         * values with the WIDTH and HEIGHT columns.
         */
        String QUERY_STR_SKIP_CACHE_GET = "skip_cache_get";
        String QUERY_STR_SKIP_CACHE_PUT = "skip_cache_put";
        String QUERY_STR_GROUP_ID = "group_id";
        String QUERY_STR_CANCEL = "cancel";
        String QUERY_STR_CACHE_ONLY = "cache_only";
    }

    /**
     * Each table holder pairs a path with URIs and MIME types derived from it; the static fields
     * are computed once, at class initialization.
     */
    public static class StorageProvider {
        public static final String TABLE_NAME = "STORAGE_PROVIDER";
        public static final String PATH = "storageProvider";
        public static final Uri CONTENT_URI = buildContentUri(PATH);
        public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
        public static final String CONTENT_TYPE = buildContentType(PATH);

        public static Uri getEntryUri(long id) {
            return buildEntryIdUri(id, PATH);
        }

        public static Uri getContentUriForDevice(long deviceId) {
            return buildDeviceContentUri(deviceId, PATH);
        }
    }

    /**
     * Same URI set as StorageProvider under its own path; rows are described by
     * ArchivedMediaColumns, not by MediaColumns.
     */
    public static class ArchivedMedia {
        public static final String TABLE_NAME = "ARCHIVED_MEDIA";
        public static final String PATH = "archivedMedia";
        public static final Uri CONTENT_URI = buildContentUri(PATH);
        public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
        public static final String CONTENT_TYPE = buildContentType(PATH);

        public static Uri getEntryUri(long id) {
            return buildEntryIdUri(id, PATH);
        }

        public static Uri getContentUriForDevice(long deviceId) {
            return buildDeviceContentUri(deviceId, PATH);
        }
    }

    public interface ArchivedMediaColumns extends BaseSamsungLinkColumns {
        String DATE_TAKEN = "datetaken";
        String DISPLAY_NAME = "_display_name";
        String SIZE = "_size";
    }

    /**
     * Device rows use DeviceColumns, which extends BaseColumns directly and so carries no
     * DEVICE_ID column of its own.
     */
    public static class Device implements DeviceColumns {
        public static final String PATH = "device";
        public static final Uri CONTENT_URI = buildContentUri(PATH);
        public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
        public static final String CONTENT_TYPE = buildContentType(PATH);
        public static final String ACTION_DEVICE_DELETED_BROADCAST = "com.samsung.android.sdk.slinkcloud.device.DeviceDeleted";

        public static Uri getDeviceEntryUri(long id) {
            return buildEntryIdUri(id, PATH);
        }

        /**
         * Reads the alias column of the cursor's current row and maps both null and an empty
         * string to null, so callers test only for null. The cursor must already be on a row, and
         * a cursor without that column makes getColumnIndexOrThrow throw IllegalArgumentException.
         */
        public static String getDisplayName(Cursor cursor) {
            String deviceName = cursor.getString(cursor.getColumnIndexOrThrow(Device.ALIAS_NAME));
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = null;
            }
            return deviceName;
        }
    }

    public interface DeviceColumns extends BaseColumns {
        public static final String ALIAS_NAME = "alias_name";
        public static final String TRANSPORT_TYPE = "transport_type";
        public static final String DEVICE_PRIORITY = "device_priority";
        public static final String NETWORK_MODE = "network_mode";
        public static final String IS_SYNCING = "is_syncing";

        public static final String WEB_STORAGE_TYPE = "web_storage_type";
        public static final String WEB_STORAGE_USER_ID = "web_storage_user_id";
        public static final String WEB_STORAGE_IS_SIGNED_IN = "web_storage_is_signed_in_id";
        public static final String WEB_STORAGE_TOTAL_CAPACITY = "web_storage_total_capacity_id";
        public static final String WEB_STORAGE_USED_CAPACITY = "web_storage_used_capacity_id";
        public static final String WEB_STORAGE_ENABLE_SYNC = "web_storage_enable_sync";
    }

    public static class Images {
        // columns from Images.ImageColumns
        public interface ImageColumns extends MediaStore.Images.ImageColumns, MediaColumns {
            String GROUP_ID = "group_id";
        }

        /**
         * BURST_SHOT_PATH and CROSS_DEVICE_PATH are extra path strings with no prebuilt URI; a URI
         * for them has to come from buildContentUri.
         */
        public static class Media implements ImageColumns {
            public static final String PATH = "image";
            public static final Uri CONTENT_URI = buildContentUri(PATH);
            public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
            public static final String CONTENT_TYPE = buildContentType(PATH);
            public static final String BURST_SHOT_PATH = "image_burst_shot";
            public static final String CROSS_DEVICE_PATH = "image_cross_device";

            public static Uri getContentUriForDevice(long deviceId) {
                return buildDeviceContentUri(deviceId, PATH);
            }

            public static Uri getEntryUri(long id) {
                return buildEntryIdUri(id, PATH);
            }
        }

        /**
         * Image thumbnail table. Its three fetch methods only fix the table path and hand
         * everything else to ThumbnailUtility, so behaviour is the same for image, video and
         * album-art thumbnails.
         */
        public static class Thumbnails implements ThumbnailColumns {
            public static final String PATH = "image_thumbs";
            public static final Uri CONTENT_URI = buildContentUri(PATH);
            public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
            public static final String CONTENT_TYPE = buildEntryContentType(PATH);

            public static Uri getEntryUri(long id) {
                return buildEntryIdUri(id, PATH);
            }

            /**
             * Returns a bitmap whose longer side is at most the larger of width and height, or
             * null on failure or cancellation; bitmapOptions is changed in place and is
             * dereferenced unless the request was cancelled first.
             */
            public static Bitmap getThumbnail(ContentResolver cr, long origId, long groupId, int width, int height,
                    boolean skipCacheGet, boolean skipCachePut, BitmapFactory.Options bitmapOptions) {
                return ThumbnailUtility.getThumbnailImage(cr, PATH, origId, groupId, width, height, skipCacheGet,
                        skipCachePut, bitmapOptions);
            }

            /**
             * Returns the raw thumbnail stream, or null when the request was cancelled or any
             * provider step failed; a non-null stream is the caller's to close.
             */
            public static InputStream openThumbnailInputStream(
                    ContentResolver cr, long origId, long groupId, int width, int height,
                    boolean skipCacheGet, boolean skipCachePut) throws FileNotFoundException {
                return ThumbnailUtility.getThumbnailInputStream(cr, PATH, origId, groupId, width, height,
                        skipCacheGet, skipCachePut);
            }

            /**
             * Has an effect only while a fetch with the same origId and groupId is in flight;
             * width and height take no part in the match.
             */
            public static void cancelThumbnailRequest(ContentResolver cr, long origId, long groupId) {
                ThumbnailUtility.cancelThumbnailRequest(cr, PATH, origId, groupId);
            }
        }
    }

    public static class Video {
        // columns from Video.VideoColumns
        public interface VideoColumns extends MediaStore.Video.VideoColumns, MediaColumns {
            String ORIENTATION = "orientation";
            String IS_PLAYED = "isPlayed";
            String CAPTION_TYPE = "caption_type";
        }

        public static class Media implements VideoColumns {
            public static final String PATH = "video";
            public static final Uri CONTENT_URI = buildContentUri(PATH);
            public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
            public static final String CONTENT_TYPE = buildContentType(PATH);

            public static Uri getContentUriForDevice(long deviceId) {
                return buildDeviceContentUri(deviceId, PATH);
            }
        }

        /**
         * Same delegation as Images.Thumbnails, against the video thumbnail table path.
         */
        public static class Thumbnails implements ThumbnailColumns {
            public static final String PATH = "video_thumbs";
            public static final Uri CONTENT_URI = buildContentUri(PATH);
            public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
            public static final String CONTENT_TYPE = buildEntryContentType(PATH);

            public static Uri getEntryUri(long id) {
                return buildEntryIdUri(id, PATH);
            }

            public static Bitmap getThumbnail(ContentResolver cr, long origId, long groupId, int width, int height,
                    boolean skipCacheGet, boolean skipCachePut, BitmapFactory.Options bitmapOptions) {
                return ThumbnailUtility.getThumbnailImage(cr, PATH, origId, groupId, width, height, skipCacheGet,
                        skipCachePut, bitmapOptions);
            }

            /**
             * Same null-on-failure contract as the image variant: exceptions are caught inside
             * ThumbnailUtility, so the declared FileNotFoundException does not reach the caller.
             */
            public static InputStream openThumbnailInputStream(
                    ContentResolver cr, long origId, long groupId, int width, int height,
                    boolean skipCacheGet, boolean skipCachePut) throws FileNotFoundException {
                return ThumbnailUtility.getThumbnailInputStream(cr, PATH, origId, groupId, width, height,
                        skipCacheGet, skipCachePut);
            }

            public static void cancelThumbnailRequest(ContentResolver cr, long origId, long groupId) {
                ThumbnailUtility.cancelThumbnailRequest(cr, PATH, origId, groupId);
            }
        }
    }

    /**
     * DirectoryColumns adds two names on top of MediaColumns; Documents.DocumentColumns declares
     * the same two names with the same values.
     */
    public static class Directory {
        public static class Media implements DirectoryColumns {
            public static final String PATH = "directory";
            public static final Uri CONTENT_URI = buildContentUri(PATH);
            public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
            public static final String CONTENT_TYPE = buildContentType(PATH);
            public static final String CROSS_DEVICE_PATH = "directory_cross_device";

            public static Uri getContentUriForDevice(long deviceId) {
                return buildDeviceContentUri(deviceId, PATH);
            }

            public static Uri getEntryUri(long id) {
                return buildEntryIdUri(id, PATH);
            }
        }

        // Directory columns on top of MediaColumns
        public interface DirectoryColumns extends MediaColumns {
            String IS_PERSONAL = "is_personal";
            String BUCKET_DISPLAY_NAME = "bucket_display_name";
        }
    }

    /**
     * Groups the track, album, artist and album-art tables; of these, only AlbumArt offers
     * thumbnail fetches.
     */
    public static class Audio {
        // Columns from android.provider.MediaStore.Audio.AudioColumns and MediaColumns
        public interface AudioColumns extends MediaStore.Audio.AudioColumns, MediaColumns {
            String RECENTLY_PLAYED = "recently_played";
            String MOST_PLAYED = "most_played";
            String IS_VBR = "isVBR";
            String HAS_DRM = "hasDrm";
            String COPYRIGHT = "copyright";

            String BUCKET_DISPLAY_NAME = "bucket_display_name";
            String ALBUM_INDEX_CHAR = "album_index_char";
            String BITRATE = "bitrate";
            String GENRE = "genre";
        }

        /**
         * The track table defines only a base URI and a device-scoped URI, with no MIME type
         * fields.
         */
        public static class Media implements AudioColumns {
            public static final String PATH = "audio";
            public static final Uri CONTENT_URI = buildContentUri(PATH);

            public static Uri getContentUriForDevice(long deviceId) {
                return buildDeviceContentUri(deviceId, PATH);
            }
        }

        public static class Albums implements AlbumColumns {
            public static final String DEFAULT_ALBUM_NAME = "<unknown>";
            public static final String PATH = "album";
            public static final Uri CONTENT_URI = buildContentUri(PATH);
            public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
            public static final String CONTENT_TYPE = buildContentType(PATH);

            public static Uri getContentUriForDevice(long deviceId) {
                return buildDeviceContentUri(deviceId, PATH);
            }
        }

        public static class Artists implements ArtistColumns {
            public static final String DEFAULT_ARTIST_NAME = "<unknown>";
            public static final String PATH = "artist";
            public static final Uri CONTENT_URI = buildContentUri(PATH);
            public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
            public static final String CONTENT_TYPE = buildContentType(PATH);

            public static Uri getContentUriForDevice(long deviceId) {
                return buildDeviceContentUri(deviceId, PATH);
            }
        }

        // Columns from android.provider.MediaStore.Audio.Genres
        public interface GenresColumns extends MediaStore.Audio.GenresColumns, BaseSamsungLinkColumns {
            String GENRE_KEY = "genre_key";
            String THUMB_DATA = "thumb_data";
            String DUP_REDUCED_COUNT = "dup_reduced_count";
            String ARTIST_ID = "artist_id";
            String ALBUM_ID = "album_id";
            String TITLE = "title";
        }

        /**
         * Album art goes through the same ThumbnailUtility path as image and video thumbnails;
         * origId is placed after entry/ under the album_art path.
         */
        public static class AlbumArt implements ThumbnailColumns {
            public static final String PATH = "album_art";
            public static final Uri CONTENT_URI = buildContentUri(PATH);
            public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
            public static final String CONTENT_TYPE = buildEntryContentType(PATH);

            public static Uri getEntryUri(long id) {
                return buildEntryIdUri(id, PATH);
            }

            public static Bitmap getThumbnail(ContentResolver cr, long origId, long groupId, int width, int height,
                    boolean skipCacheGet, boolean skipCachePut, BitmapFactory.Options bitmapOptions) {
                return ThumbnailUtility.getThumbnailImage(cr, PATH, origId, groupId, width, height, skipCacheGet,
                        skipCachePut, bitmapOptions);
            }

            public static InputStream openThumbnailInputStream(
                    ContentResolver cr, long origId, long groupId, int width, int height,
                    boolean skipCacheGet, boolean skipCachePut) throws FileNotFoundException  {
                return ThumbnailUtility.getThumbnailInputStream(cr, PATH, origId, groupId, width, height,
                        skipCacheGet, skipCachePut);
            }

            public static void cancelThumbnailRequest(ContentResolver cr, long origId, long groupId) {
                ThumbnailUtility.cancelThumbnailRequest(cr, PATH, origId, groupId);
            }
        }

        // Columns from android.provider.MediaStore.Audio#ArtistColumns
        public interface ArtistColumns extends MediaStore.Audio.ArtistColumns, BaseSamsungLinkColumns {
            String ALBUM_ID = "album_id";
            String THUMB_DATA = "thumb_data";
            String NUMBER_OF_DUP_REDUCED_TRACKS = "num_dup_reduced_tracks";
        }

        // Columns from android.provider.MediaStore.Audio#AlbumColumns
        public interface AlbumColumns extends MediaStore.Audio.AlbumColumns, BaseSamsungLinkColumns {
            String ARTIST_ID = "artist_id";
            String ALBUM_ARTIST = "album_artist";
            String ALBUM_ARTIST_KEY = "album_artist_key";
            String AUDIO_ID = "audio_id";
            String NUMBER_OF_DUP_REDUCED_SONGS = "num_dup_reduced_songs";
            String TRANSPORT_TYPE = "transport_type";
            String THUMB_DATA = "thumb_data";
            String ALBUM_INDEX_CHAR = "album_index_char";
        }
    }

    public static class Documents {
        // Document columns on top of MediaColumns
        public interface DocumentColumns extends MediaColumns {
            String IS_PERSONAL = "is_personal";
            String BUCKET_DISPLAY_NAME = "bucket_display_name";
        }

        public static class Media implements DocumentColumns {
            public static final String PATH = "document";
            public static final Uri CONTENT_URI = buildContentUri(PATH);
            public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
            public static final String CONTENT_TYPE = buildContentType(PATH);
            public static final String CROSS_DEVICE_PATH = "document_cross_device";

            public static Uri getContentUriForDevice(long deviceId) {
                return buildDeviceContentUri(deviceId, PATH);
            }

            public static Uri getEntryUri(long id) {
                return buildEntryIdUri(id, PATH);
            }
        }
    }

    /**
     * Trash lists use the file-browser shape path/deviceId rather than path/device/deviceId.
     */
    public static class Trash {
        public static final String PATH = "trash";
        public static final String TRASH_ONGOING_STATUS = "Trash";
        public static final String RESTORE_ONGOING_STATUS = "Restore";
        public static final String Trash_ID = "^^^trash@$%#@";

        public static Uri getTrashListUri(long deviceId) {
            return FileBrowser.createFileBrowserUri(PATH, deviceId);
        }

        /**
         * Inverse of getTrashListUri: returns 4 for the URI above, and 0 for a null URI, another
         * authority, a different first segment or fewer than two segments. A non-numeric second
         * segment makes parseLong throw NumberFormatException.
         */
        public static long getDeviceIdFromUri(Uri uri) {
            return FileBrowser.getDeviceIdFromUri(uri, PATH);
        }
    }

    public static class Files {
        // File columns on top of MediaColumns
        public interface FileColumns extends MediaColumns {
            String ALBUM_ID = "album_id";
            String DATE_TAKEN = "datetaken";
            String CHILD_CNT = "childCnt"; // number of files in the directory
            String DESCENDANTS_CNT = "descendantsCnt"; // number of files recursively
            String CHILD_DIR_CNT = "childDirCnt"; // number of sub-directories in the directory
            String DESCENDANTS_DIR_CNT = "descendantsDirCnt"; // number of sub-directories recursively
            String ORIENTATION = "orientation";
            String HASH = "hash";
            String THUMB_DATA = "thumb_data";
            String TRASH_PROCESSING = "processing";

            /**
             * Integer values named for the MEDIA_TYPE column; the first four equal the platform
             * MediaStore.Files.FileColumns values for none, image, audio and video, and the rest
             * sit above them.
             */
            public static final int MEDIA_TYPE_NONE = 0;
            public static final int MEDIA_TYPE_IMAGE = 1;
            public static final int MEDIA_TYPE_AUDIO = 2;
            public static final int MEDIA_TYPE_VIDEO = 3;
            public static final int MEDIA_TYPE_ALBUM = 12;
            public static final int MEDIA_TYPE_ARTIST = 13;
            public static final int MEDIA_TYPE_GENRE = 14;
            public static final int MEDIA_TYPE_DOCUMENT = 15;
            public static final int MEDIA_TYPE_DIRECTORY = 16;
        }

        public static final String PATH = "files";
        public static final String CONTENT_TYPE = buildContentType(PATH);
        public static final String ENTRY_CONTENT_TYPE = buildEntryContentType(PATH);
        public static final Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Takes an int id, widened to long, where the other device-scoped builders take a long.
         */
        public static Uri getContentUriForDevice(int deviceId) {
            return buildDeviceContentUri(deviceId, PATH);
        }

        public static Uri getEntryUri(long id) {
            return buildEntryIdUri(id, PATH);
        }
    }

    /**
     * Shares the "files" path with Files but puts the device id directly after it, so
     * files/device/id URIs from Files and files/id URIs from here have different shapes under the
     * same first segment.
     */
    public static class CloudFiles {
        public static final String PATH = "files";

        public static Uri createCloudFilesContentUri(String path, long deviceId) {
            return Uri.parse("content://" + AUTHORITY + "/" + path + "/" + deviceId);
        }

        public static Uri getCloudFileUri(long deviceId) {
            return createCloudFilesContentUri(PATH, deviceId);
        }

        /**
         * Reads the second segment as a number; on a Files device URI that segment is "device" and
         * parseLong throws NumberFormatException.
         */
        public static long getDeviceIdFromUri(Uri cloudUri) {
            return FileBrowser.getDeviceIdFromUri(cloudUri, PATH);
        }
    }

    public static class FileBrowser {
        /**
         * FileList2 places this in its default URI as the directory id, so parsing that URI
         * returns "ROOT".
         */
        public static final String ROOT_DIRECTORY_ID = "ROOT";
        /**
         * Same string as the DocumentsContract directory MIME type.
         */
        public static final String MIME_TYPE_DIR = "vnd.android.document/directory";

        /**
         * URL-encodes fileId as UTF-8 so slashes and other reserved characters stay inside one
         * path segment; for example "a/b c" becomes "a%2Fb+c". A null fileId makes the encoder
         * throw, which is caught, so the method returns null instead of a URI.
         */
        private static Uri createFileBrowserUri(String path, long deviceId, String fileId) {
            String parentEncoded = null;

            try {
                parentEncoded = URLEncoder.encode(fileId, "UTF-8");
            } catch (Exception e) {
                return null;
            }

            return Uri.parse("content://" + AUTHORITY + "/" + path + "/" + deviceId + "/" + parentEncoded);
        }

        /**
         * Two-segment form with no file id; the parsers below return its device id but no
         * directory id.
         */
        private static Uri createFileBrowserUri(String path, long deviceId) {
            return Uri.parse("content://" + AUTHORITY + "/" + path + "/" + deviceId);
        }

        /**
         * True only for the configured authority with at least two path segments whose first
         * equals documentType; the second segment is not checked to be numeric.
         */
        private static final boolean isFileBrowserUri(Uri uri, String documentType) {
            if (uri != null && AUTHORITY.equals(uri.getAuthority())) {
                List<String> segments = uri.getPathSegments();

                if ((segments != null) && (segments.size() > 1)) {
                    return segments.get(0).equals(documentType);
                }
            }

            return false;
        }

        /**
         * Returns 0 for a null URI, another authority, fewer than two segments or a different
         * first segment. A matching URI with a non-numeric second segment throws
         * NumberFormatException from parseLong, which is not caught here.
         */
        private static final long getDeviceIdFromUri(Uri uri, String documentType) {
            if (uri != null && AUTHORITY.equals(uri.getAuthority())) {
                List<String> segments = uri.getPathSegments();

                if ((segments != null) && (segments.size() > 1)) {
                    if (segments.get(0).equals(documentType)) {
                        return Long.parseLong(segments.get(1));
                    }
                }
            }

            return 0;
        }

        /**
         * Needs a third segment, which getPathSegments returns already percent-decoded once;
         * URLDecoder then undoes the form encoding added by createFileBrowserUri. Example: "a/b c"
         * is encoded to "a%2Fb+c", getPathSegments yields "a/b+c", and URLDecoder returns "a/b c".
         * Returns null when the URI does not match or both decode attempts fail.
         */
        private static final String getDirectoryIdFromUri(Uri uri, String documentType) {
            if (uri != null && AUTHORITY.equals(uri.getAuthority())) {
                List<String> segments = uri.getPathSegments();

                if ((segments != null) && (segments.size() > 2)) {
                    if (segments.get(0).equals(documentType)) {
                        try {
                            // UTF-8 is always supported by the platform, so the practical failure
                            // is IllegalArgumentException. An id such as "50%+off" reaches here
                            // unchanged after the first decode, and its lone percent sign makes
                            // URLDecoder throw.
                            return URLDecoder.decode(segments.get(2), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // swallow
                        } catch (IllegalArgumentException e) {
                            // Repair trace for "50%+off": the lone percent becomes "%25" and the
                            // plus "%2B", giving "50%25%2Boff", which decodes back to "50%+off".
                            // Any failure here is swallowed and the method falls through to null.
                            try {
                                // Escape a "%" that doesn't start a valid escape sequence to "%25",
                                // and "+" to "%2B" so that it isn't decoded as a space
                                return URLDecoder.decode(segments.get(2).replaceAll("%(?![0-9a-fA-F]{2})", "%25")
                                        .replaceAll("\\+", "%2B"), "UTF-8");
                            } catch (Exception ee) {
                                // swallow
                            }
                        }
                    }
                }
            }

            return null;
        }

        // Columns from android.provider.DocumentsContract.Document
        public interface FileBrowserColumns {
            /**
             * FILE_ID, DISPLAY_NAME, MIME_TYPE, ICON_ID, SIZE and LAST_MODIFIED carry the same
             * strings as the DocumentsContract.Document columns; MEDIA_ID and LOCAL_DATA are
             * additions, and _ID repeats the BaseColumns value without extending it.
             */
            String _ID = "_id";

            String FILE_ID = "document_id";
            String DISPLAY_NAME = "_display_name";
            String MIME_TYPE = "mime_type";
            String ICON_ID = "icon";
            String SIZE = "_size";
            String LAST_MODIFIED = "last_modified";
            String MEDIA_ID = "asp_media_id";
            String LOCAL_DATA = "local_data";
        }

        /**
         * The default URI here has no directory segment, so getDirectoryIdFromUri returns null for
         * it, while isFileListUri and getDeviceIdFromUri still match it.
         */
        public static class FileList implements FileBrowserColumns {
            public static final String PATH = "file_browser";

            public static boolean isFileListUri(Uri uri) {
                return isFileBrowserUri(uri, PATH);
            }

            public static long getDeviceIdFromUri(Uri uri) {
                return FileBrowser.getDeviceIdFromUri(uri, PATH);
            }

            public static String getDirectoryIdFromUri(Uri uri) {
                return FileBrowser.getDirectoryIdFromUri(uri, PATH);
            }

            /**
             * Returns null when fileId is null, because encoding fails inside
             * createFileBrowserUri.
             */
            public static Uri getFileListUri(long deviceId, String fileId) {
                return createFileBrowserUri(PATH, deviceId, fileId);
            }

            public static Uri getDefaultFileListUri(long deviceId) {
                return createFileBrowserUri(PATH, deviceId);
            }
        }

        /**
         * Differs from FileList in its path and in a default URI that names ROOT_DIRECTORY_ID
         * explicitly; the legacy variant keeps the two-segment shape with no directory id.
         */
        public static class FileList2 implements FileBrowserColumns {
            public static final String PATH = "file_browser2";

            public static boolean isFileListUri(Uri uri) {
                return isFileBrowserUri(uri, PATH);
            }

            public static long getDeviceIdFromUri(Uri uri) {
                return FileBrowser.getDeviceIdFromUri(uri, PATH);
            }

            public static String getDirectoryIdFromUri(Uri uri) {
                return FileBrowser.getDirectoryIdFromUri(uri, PATH);
            }

            public static Uri getFileListUri(long deviceId, String parent) {
                return createFileBrowserUri(PATH, deviceId, parent);
            }

            public static Uri getDefaultFileListUri(long deviceId) {
                return createFileBrowserUri(PATH, deviceId, ROOT_DIRECTORY_ID);
            }

            public static Uri getDefaultFileListUriLegacy(long deviceId) {
                return createFileBrowserUri(PATH, deviceId);
            }
        }

        // Columns describing a directory and its parent
        public interface DirectoryInfoColumns {
            String FILE_ID = "document_id";
            String DISPLAY_NAME = "_display_name";
            String ICON_ID = "icon";
            String FILE_COUNT = "file_count";
            String PATH = "path";
            String PARENT_DISPLAY_NAME = "parent_display_name";
            String PARENT_FILE_ID = "parent_id";
            String PARENT_ICON_ID = "parent_icon";
        }

        /**
         * Same URI handling as FileList under its own path segment.
         */
        public static class DirectoryInfo implements DirectoryInfoColumns {
            /**
             * This class field hides the PATH column inherited from DirectoryInfoColumns, so
             * DirectoryInfo.PATH is "directory_info" while DirectoryInfoColumns.PATH stays the
             * column name "path".
             */
            public static final String PATH = "directory_info";

            public static boolean isDirectoryInfoUri(Uri uri) {
                return FileBrowser.isFileBrowserUri(uri, PATH);
            }

            public static long getDeviceIdFromUri(Uri uri) {
                return FileBrowser.getDeviceIdFromUri(uri, PATH);
            }

            public static String getDirectoryIdFromUri(Uri uri) {
                return FileBrowser.getDirectoryIdFromUri(uri, PATH);
            }

            public static Uri getDirectoryInfoUri(long deviceId, String fileId) {
                return FileBrowser.createFileBrowserUri(PATH, deviceId, fileId);
            }

            public static Uri getDefaultDirectoryInfoUri(long deviceId) {
                return FileBrowser.createFileBrowserUri(PATH, deviceId);
            }
        }
    }

    /**
     * Thumbnail engine; every fetch registers a task in sTaskMap under its origId and groupId, so
     * a cancel issued on another thread can reach it.
     */
    private static final class ThumbnailUtility {
        /**
         * Holds at most one task per key. A second fetch for the same key replaces the first in
         * the map, and each fetch removes its entry with remove(key, task), which leaves a newer
         * task under that key in place.
         */
        private final static ConcurrentHashMap<String, ThumbnailTask> sTaskMap =
                new ConcurrentHashMap<String, ThumbnailTask>();

        /**
         * Order is fixed because getThumbnailUri reads by index 0 to 5: cached file width and
         * height, thumbnail width and height, full width and height.
         */
        private static final String[] THUMB_PROJECTION = {
                ThumbnailColumns.WIDTH,
                ThumbnailColumns.HEIGHT,
                ThumbnailColumns.THUMB_WIDTH,
                ThumbnailColumns.THUMB_HEIGHT,
                ThumbnailColumns.FULL_WIDTH,
                ThumbnailColumns.FULL_HEIGHT
        };

        /**
         * Registers the task before any provider call so a cancel can find it during the slow
         * steps, and unregisters it in finally on every exit.
         */
        public static InputStream getThumbnailInputStream(ContentResolver cr, String thumbTable, long origId,
                long groupId, int width, int height, boolean skipCacheGet, boolean skipCachePut)
                throws FileNotFoundException {
            ThumbnailTask task = new ThumbnailTask(origId, groupId, width, height);
            sTaskMap.put(task.mHashKey, task);

            Uri uri;
            InputStream inputStream = null;
            try {
                uri = getThumbnailUri(task, cr, thumbTable, origId, groupId,
                        width, height, skipCacheGet, skipCachePut);

                // A cancel that lands during getThumbnailUri leaves the stream unopened, and null
                // is returned.
                if (!task.mCancelled) {
                    inputStream = cr.openInputStream(uri);
                }
            } catch (Exception e) {
                if (ENABLE_LOGGING) {
                    Log.e(TAG, "ThumbnailUtility.getThumbnailUri failed:", e);
                }
                inputStream = null;
            } finally {
                sTaskMap.remove(task.mHashKey, task);
            }

            return inputStream;
        }

        /**
         * Builds the URI used to open the thumbnail and, as side effects, fills the task's actual
         * and full sizes and may shrink its requested size. With skipCacheGet true no query is
         * made, so the task keeps zero actual and full sizes and the existing sizes stay -1.
         */
        private static Uri getThumbnailUri(ThumbnailTask task, ContentResolver cr, String thumbTable, long origId,
                long groupId, int width, int height, boolean skipCacheGet, boolean skipCachePut) {
            Uri baseUri = buildEntryIdUri(origId, thumbTable);
            Uri thumbUri = baseUri;
            int existingWidth = -1;
            int existingHeight = -1;

            if (!skipCacheGet) {
                // A null or empty cursor leaves the existing sizes at -1 and the task sizes
                // unchanged.
                Cursor c = cr.query(baseUri, THUMB_PROJECTION, null, null, null);

                if (c != null) {
                    if (c.moveToFirst()) {
                        // Get the current width/height of the thumb file.
                        existingWidth = c.getInt(0);
                        existingHeight = c.getInt(1);

                        // Get the actual width/height of thumbnail image.
                        task.mActualWidth = c.getInt(2);
                        task.mActualHeight = c.getInt(3);

                        // Get the full width/height
                        task.mFullWidth = c.getInt(4);
                        task.mFullHeight = c.getInt(5);
                        // Caps the request at the full image size when that size is known.
                        // Example: a 4000x3000 request is 12,000,000 pixels and a 1920x1080 full
                        // image is 2,073,600, so the task size becomes 1920x1080. The test is by
                        // area, so a 3000x100 request is not capped even though its width is
                        // larger.
                        if (task.mFullWidth > 0 && task.mFullHeight > 0) {
                            // Multiplying as long keeps large sizes from overflowing int;
                            // 50000x50000 is 2,500,000,000, above the int maximum.
                            long requestSize = (long) task.mWidth * (long) task.mHeight;
                            long fullSize = (long) task.mFullWidth * (long) task.mFullHeight;

                            if (requestSize > fullSize) {
                                task.mWidth = task.mFullWidth;
                                task.mHeight = task.mFullHeight;
                            }
                        }
                    }

                    c.close();
                }
            }

            // If cancelled, the bare entry URI with no parameters is returned; both callers check
            // mCancelled again before opening it.
            if (!task.mCancelled) {
                Uri.Builder builder = baseUri.buildUpon();

                // The width and height sent are the caller's arguments, not the possibly capped
                // task size.
                builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_WIDTH, Integer.toString(width));
                builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_HEIGHT, Integer.toString(height));

                // Cache get is skipped when the caller asked or when the stored thumb is smaller
                // than the task size in either dimension. With existing sizes at -1 any
                // non-negative request skips the cache; with a cached 320x240, a 512x384 task sets
                // true and a 200x150 task sets false.
                builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_SKIP_CACHE_GET,
                        Boolean.toString(skipCacheGet || ((task.mWidth > existingWidth)
                                || (task.mHeight > existingHeight))));
                builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_SKIP_CACHE_PUT, Boolean.toString(skipCachePut));

                thumbUri = builder.build();
            }

            return thumbUri;
        }

        /**
         * Decodes with a power-of-two sample size and then rescales exactly, so the longer side
         * ends at most max(task width, task height). The caller's options end with
         * inJustDecodeBounds false and inSampleSize set. Exceptions from the cursor query in
         * getThumbnailUri are not caught here and reach the caller, unlike in
         * getThumbnailInputStream.
         */
        public static Bitmap getThumbnailImage(ContentResolver cr, String thumbTable, long origId, long groupId,
                int width, int height, boolean skipCacheGet, boolean skipCachePut, BitmapFactory.Options options) {
            Bitmap bitmap = null;
            ThumbnailTask task = new ThumbnailTask(origId, groupId, width, height);
            sTaskMap.put(task.mHashKey, task);

            try {
                // Getting the uri includes 1) get target size(width,height) of the thumbnail bitmap and
                // 2) get actual size of the thumbnail bitmap(the quality depends on the size).
                Uri uri = getThumbnailUri(task, cr, thumbTable, origId, groupId,
                        width, height, skipCacheGet, skipCachePut);
                InputStream inputStream = null;
                // Computed after getThumbnailUri so it reflects any cap to the full image size.
                int targetSize = Math.max(task.mWidth, task.mHeight);

                try {
                    // If the caller passes options with inJustDecodeBounds already true, sizing is
                    // skipped and the decode below only fills outWidth and outHeight, so the
                    // method returns null.
                    if (!task.mCancelled && !options.inJustDecodeBounds) {
                        // Actual size is unknown when the cache query was skipped, found no row or
                        // stored zeros; an extra open with a bounds-only decode supplies it.
                        if (task.mActualWidth <= 0 || task.mActualHeight <= 0) {
                            // The actual width/height is unknown,
                            // decode the stream bounds to get the actual size
                            inputStream = cr.openInputStream(uri);

                            if (inputStream == null) {
                                if (ENABLE_LOGGING) {
                                    Log.e(TAG, "Unable to open inputStream for bitmap. origId:" + origId);
                                }

                                return null;
                            }

                            // decode only the bounds to get the actual width/height of the thumbnail bitmap.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(inputStream, null, options);

                            task.mActualWidth = options.outWidth;
                            task.mActualHeight = options.outHeight;

                            inputStream.close();

                            // Rebuild the uri with the task size, allowing a cache get
                            Uri.Builder builder = buildEntryIdUri(origId, thumbTable).buildUpon();

                            builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_WIDTH, Integer.toString(task.mWidth));
                            builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_HEIGHT, Integer.toString(task.mHeight));

                            builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_SKIP_CACHE_GET, Boolean.toString(false));
                            builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_SKIP_CACHE_PUT, Boolean.toString(skipCachePut));

                            uri = builder.build();
                        }

                        // Sample factor from the longer sides. Example: a 1024x768 thumbnail and a
                        // 200x150 task give target 200 and actual 1024; 1024/200 = 5.12 rounds to
                        // 5, and the decoder rounds that down to the power of two 4, decoding at
                        // 256x192.
                        int scale = 1;
                        int actualSize = Math.max(task.mActualHeight, task.mActualWidth);

                        if (actualSize > targetSize) {
                            scale = Math.round((float)actualSize / (float)targetSize);
                        }

                        scale = Math.max(scale, 1);
                        options.inJustDecodeBounds = false; // not only decode bounds but also decode the bitmap
                        options.inSampleSize = scale;

                        if (ENABLE_LOGGING) {
                            Log.v(TAG, "::getThumbnailImage scaleFactor:" + scale
                                    + " requested:" + task.mWidth + "x" + task.mHeight
                                    + " bitmap:" + task.mActualWidth + "x" + task.mActualHeight);
                        }
                    }

                    // Checked again because a cancel can land between the sizing steps and the
                    // final open.
                    if (task.mCancelled) {
                        return null;
                    }

                    // Open the input stream to get the cached image or a newly created thumbnail.
                    inputStream = cr.openInputStream(uri);

                    try {
                        if (inputStream != null) {
                            // Uses the chosen inSampleSize; a null result for data the decoder
                            // cannot read skips rescaling and the method returns null.
                            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                            inputStream.close();

                            if (bitmap != null) {
                                int maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());

                                // Continuing the example: 256x192 exceeds target 200, so
                                // scaleFactor is 0.78125, width becomes 200 and height 192 x
                                // 0.78125 = 150. The decoded bitmap is recycled only after the
                                // scaled copy exists.
                                if (maxSize > targetSize) {
                                    float scaleFactor = (float) targetSize / (float) maxSize;

                                    // re-adjust the width or height
                                    final int newWidth;
                                    final int newHeight;

                                    // With equal width and height the width branch is taken.
                                    if (maxSize == bitmap.getWidth()) {
                                        newWidth = targetSize;
                                        newHeight = (int)(bitmap.getHeight() * scaleFactor);
                                    } else {
                                        newHeight = targetSize;
                                        newWidth = (int)(bitmap.getWidth() * scaleFactor);
                                    }

                                    // scale the original bitmap to the width or height
                                    if (newWidth > 0 && newHeight > 0) {
                                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                                        bitmap.recycle();
                                        bitmap = scaledBitmap;
                                    }
                                }
                            }
                        } else {
                            if (ENABLE_LOGGING) {
                                Log.e(TAG, "Unable to open inputStream for bitmap. origId:" + origId);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        if (ENABLE_LOGGING) {
                            if (bitmap != null) {
                                Log.e(TAG, "Unable to rescale bitmap. origId:" + origId, e);
                            } else {
                                Log.e(TAG, "Unable to decode bitmap. origId:" + origId, e);
                            }
                        }
                    }
                } catch (IOException e) {
                    if (ENABLE_LOGGING) {
                        Log.e(TAG, "Unable to decode bitmap. origId:" + origId, e);
                    }
                } finally {
                    // Covers paths where decode or close threw; the stream may already be closed,
                    // and any IOException from closing it here is ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } finally {
                // Runs on every exit, including the early null returns, and uses the two-argument
                // remove so a newer task under the same key stays registered.
                sTaskMap.remove(task.mHashKey, task);
            }

            return bitmap;
        }

        /**
         * Acts only on a fetch currently registered under origId_groupId; with nothing pending it
         * does nothing, and the provider is not notified.
         */
        public static void cancelThumbnailRequest(ContentResolver cr, String thumbTable, long origId, long groupId) {
            // Built only to compute the key; its width and height are irrelevant.
            ThumbnailTask task = new ThumbnailTask(origId, groupId, 0, 0);
            ThumbnailTask pendingTask = sTaskMap.get(task.mHashKey);

            if (pendingTask != null) {
                // Removing by key alone means the fetch's own two-argument remove later finds
                // nothing and does nothing.
                sTaskMap.remove(pendingTask.mHashKey);
                // Volatile write, so the fetching thread sees it at its next mCancelled check; a
                // provider call already under way is not interrupted by this flag.
                pendingTask.mCancelled = true;

                Uri.Builder builder = buildEntryIdUri(origId, thumbTable).buildUpon();
                builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_CANCEL, Boolean.TRUE.toString());
                builder.appendQueryParameter(ThumbnailColumns.QUERY_STR_GROUP_ID, Long.toString(groupId));

                // The cancel reaches the provider as a query with cancel=true and the group id as
                // parameters; the returned cursor is closed unread.
                Cursor c = cr.query(builder.build(), null, null, null, null);

                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Per-request state shared between the fetching thread and cancelThumbnailRequest; only
         * mCancelled is volatile, and the size fields are touched by the fetching thread alone.
         */
        private static class ThumbnailTask {
            /**
             * Start as the requested size and may be capped to the full size in getThumbnailUri.
             */
            public int mWidth;
            public int mHeight;
            /**
             * Zero means unknown, which makes getThumbnailImage measure the thumbnail by decoding
             * bounds.
             */
            public int mActualWidth;
            public int mActualHeight;
            public int mFullWidth;
            public int mFullHeight;
            private final String mHashKey;
            private volatile boolean mCancelled;

            public ThumbnailTask(long origId, long groupId, int width, int height) {
                mActualWidth = 0;
                mActualHeight = 0;
                mFullWidth = 0;
                mFullHeight = 0;
                mCancelled = false;
                // Depends only on origId and groupId; origId 42 with groupId 7 gives "42_7", so
                // concurrent fetches of one item at different sizes share a key.
                mHashKey = Long.toString(origId) + "_" + Long.toString(groupId);
                mWidth = width;
                mHeight = height;
            }
        }
    }

    /**
     * Plain string and int constants; each nested class pairs a NAME with the argument key strings
     * that go with it.
     */
    public static class CallMethods {
        public static final String KEY_RESULT = "method_result";
        public static final String KEY_RESULT_STR = "method_result_str";
        public static final String KEY_RESULT_QUOTA_ERROR = "method_result_quota_error";
        public static final int RESULT_OK = 0;
        public static final int RESULT_ERROR = -1;

        public static final String PATH = "call_method";
        public static final Uri CONTENT_URI = buildContentUri(PATH);

        public static class Is3boxSupported {
            public static final String NAME = "com.sec.samsunglink.api.SamsungLinkMediaStore.CallMethods.Is3boxSupported.NAME";
            public static final String EXTRA_SOURCE_DEVICE_ID = "com.samsung.android.sdk.slinkcloud.SamsungLinkMediaStore.CallMethods.Is3boxSupported.EXTRA_SOURCE_DEVICE_ID";
            public static final String EXTRA_TARGET_DEVICE_ID = "com.samsung.android.sdk.slinkcloud.SamsungLinkMediaStore.CallMethods.Is3boxSupported.EXTRA_TARGET_DEVICE_ID";
        }

        public static class GetSignInStatus {
            public static final String NAME = "com.sec.samsunglink.api.SamsungLinkMediaStore.CallMethods.GetSignInStatus.NAME";
        }

        public static class IsInitialized {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.IsInitialized.NAME";
        }

        public static class SignOutOfStorageService {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.SignOutOfStorageService.NAME";
        }

        public static class GetAuthInfo {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.GetAuthInfo.NAME";
        }

        public static class RequestNetworkRefresh {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.RequestNetworkRefresh.NAME";
            public static final String INTENT_ARG_DEVICE_ID = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.RequestNetworkRefresh.INTENT_ARG_DEVICE_ID";
            public static final String INTENT_ARG_MEDIA_TYPE = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.RequestNetworkRefresh.INTENT_ARG_MEDIA_TYPE";
        }

        public static class MRRControl {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.MRRControl.NAME";
            /**
             * Some short keys repeat in value across classes: INTENT_ARG_DEVICEID in MRRControl
             * and GetVersatileInformation, INTENT_ARG_ENABLE_BOOLEAN in KeepServiceAlive and
             * SetWifiOnly, so a bundle cannot tell these apart by key.
             */
            public static final String INTENT_ARG_DEVICEID = "INTENT_ARG_DEVICEID";
            public static final String INTENT_ARG_PARENTDIRECTORYID = "INTENT_ARG_PARENTDIRECTORYID";
            public static final String INTENT_ARG_SOURCEID = "INTENT_ARG_SOURCEID";
            public static final String INTENT_ARG_NEWITEM = "INTENT_ARG_NEWITEM";
            public static final String INTENT_ARG_CMD = "INTENT_ARG_CMD";
        }

        public static class MRRControlBatch {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.MRRControlBatch.NAME";
            /**
             * The batch keys differ in value from the MRRControl keys, so single and batch
             * arguments do not collide in one bundle.
             */
            public static final String INTENT_ARG_BATCH_DEVICEID = "INTENT_ARG_BATCH_DEVICEID";
            public static final String INTENT_ARG_BATCH_PARENTDIRECTORYID = "INTENT_ARG_BATCH_PARENTDIRECTORYID";
            public static final String INTENT_ARG_BATCH_SOURCEID = "INTENT_ARG_BATCH_SOURCEID";
            public static final String INTENT_ARG_BATCH_NEWITEM = "INTENT_ARG_BATCH_NEWITEM";
            public static final String INTENT_ARG_BATCH_CMD = "INTENT_ARG_BATCH_CMD";
        }

        public static class GetVersatileInformation {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.GetVersatileInformation.NAME";
            public static final String INTENT_ARG_INFO_TYPE = "INTENT_ARG_INFO_TYPE";
            public static final String INTENT_ARG_DEVICEID = "INTENT_ARG_DEVICEID";
        }

        public static class GetInitialSyncDoneDevices {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.GetInitialSyncDoneDevices.NAME";
        }

        public static class ProviderReservation {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.ProviderReservation.NAME";
        }

        public static class KeepServiceAlive {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.KeepServiceAlive.NAME";
            public static final String INTENT_ARG_PKGNAME = "INTENT_ARG_PKGNAME";
            public static final String INTENT_ARG_ENABLE_BOOLEAN = "INTENT_ARG_ENABLE_BOOLEAN";
        }

        public static class SetWifiOnly {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.SetWifiOnly.NAME";
            public static final String INTENT_ARG_ENABLE_BOOLEAN = "INTENT_ARG_ENABLE_BOOLEAN";
            public static final String RET_ENABLE_BOOLEAN = "RET_ENABLE_BOOLEAN";

        }

        public static class CloudStorageListInfo {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.CloudStorageListInfo.NAME";
            public static final String INTENT_ARG_NEED_JSON = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.CloudStorageListInfo.INTENT_ARG_NEED_JSON";
        }

        public static class CancelFileTransfer {
            public static final String NAME = "com.samsung.android.sdk.slinkcloud.CloudGatewayMediaStore.CallMethods.CancelFileTransfer.NAME";
            public static final String INTENT_ARG_SESSION_ID = "INTENT_ARG_SESSION_ID";
        }
    }
}
