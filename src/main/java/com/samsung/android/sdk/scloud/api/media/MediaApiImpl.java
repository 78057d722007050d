/*
 * Registers the media photo API's server operations with the AbstractApi base, all at construction
 * time. Each job object is built from an HTTP method, a string identifier and a server path taken
 * from the constants below. It is then handed to one of addUpload, addDownload, addUpdate or
 * addDelete. The constructor is the only method, so one round of registration happens for each
 * instance and nothing changes afterwards.
 */
package com.samsung.android.sdk.scloud.api.media;

import com.samsung.android.sdk.scloud.api.AbstractApi;
import com.samsung.android.sdk.scloud.api.media.job.MediaChangesServiceStatusJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaCreateDataJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaCreateSettingRecordsJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaDeleteDataJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaDeletePhotosInTrashJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaDownloadBinaryJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaDownloadHDScaledVideoJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaDownloadThumbnailJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaEmptyTrashJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaGetChangesJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaGetDataJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaGetDownloadUrlJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaGetLatestListJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaGetServiceStatusJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaGetStreamJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaGetUrlHDScaledVideoJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaRestorePhotosJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaUpdateDataJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaUpdateLocationJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaUpdateOrientationJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaUploadCheckJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaUploadFileJobImpl;
import com.samsung.android.sdk.scloud.network.HttpRequest;

public class MediaApiImpl extends AbstractApi {

    private static final String API_BASE = "/media/v1/photos";
    private static final String API_BASE_V2 = "/media/v2/photos";

    /**
     * The orientation and location updates share this slash-ended path, as do several path
     * constants below, so these jobs are told apart by their identifier strings and job classes
     * rather than by path.
     */
    private static final String API_UPDATE_ORIENTATION = "/media/v1/photos/";
    private static final String API_UPDATE_LOCATION = "/media/v1/photos/";
    private static final String API_UPLOAD_SETTING_RECORDS = "/media/v1/settings/history";

    /**
     * Unlike most paths here, the change listing uses the v2 photos root, and the trailing
     * question mark leaves the query string open for parameters to follow directly.
     */
    private static final String API_GET_CHANGES = "/media/v2/photos/changes?";

    private static final String API_PATH_CREATE_DATA = "/media/v1/photos";
    private static final String API_PATH_UPDATE_FILE = "/media/v1/photos/";
    private static final String API_PATH_DELETE_DATA = "/media/v1/photos/delete";
    private static final String API_PATH_GET_DATA = "/media/v1/photos/get";
    private static final String API_PATH_GET_STREAM = "/media/v1/photos/";
    private static final String API_PATH_GET_DOWNLOAD_URL = "/media/v1/photos/";
    private static final String API_PATH_DOWNLOAD_BINARY = "/media/v1/photos/";
    /**
     * Ends in a question mark so query parameters follow directly; the constructor gives this one
     * constant to both the token job and the file upload job.
     */
    private static final String API_PATH_UPLOAD_CHECK = "/media/v1/photos/binaries/tokens?";
    private static final String API_PATH_DOWNLOAD_THUMBNAIL = "/media/v1/photos/";
    private static final String API_PATH_GET_LATEST_LIST = "/media/v1/photos?";
    private static final String API_PATH_GET_DOWNLOAD_URL_HD_SCALED_VIDEO = "/media/v1/photos/";
    private static final String API_PATH_DOWNLOAD_HD_SCALED_VIDEO = "/media/v1/photos/";

    /** API to get service status */
    private static final String API_GET_SERVICE_STATUS = "/media/v1/photos/services";
    /** API to change service status */
    private static final String API_CHANGES_SERVICE_STATUS = "/media/v1/photos/services";
    /** API to restore trashed photos */
    private static final String API_RESTORE_PHOTOS = "/media/v1/photos/trashes/restore";
    /** API to delete trashed photos */
    private static final String API_DELETE_PHOTOS_IN_TRASH = "/media/v1/photos/trashes/permanentlyDelete";
    /** API to empty trash */
    private static final String API_EMPTY_TRASH = "/media/v1/photos/trashes";

    /**
     * The bucket a job goes into does not follow its HTTP method: GET_DATA is a POST registered as
     * a download, RESTORE_PHOTOS is a POST registered as an update, and DELETE_DATA and
     * DELETE_PHOTOS_IN_TRASH are POSTs registered as deletes.
     */
    public MediaApiImpl() {
        // Orientation, location and setting record changes are all sent by POST and registered as
        // uploads.
        addUpload(new MediaUpdateOrientationJobImpl(HttpRequest.Method.POST,
                "UPDATE_ORIENTATION", API_UPDATE_ORIENTATION));

        addUpload(new MediaUpdateLocationJobImpl(HttpRequest.Method.POST,
                "UPDATE_LOCATION", API_UPDATE_LOCATION));
        addUpload(new MediaCreateSettingRecordsJobImpl(HttpRequest.Method.POST,
                "CREATE_SETTING_RECORDS", API_UPLOAD_SETTING_RECORDS));

        // GET_CHANGES is the only job registered here whose path lies under the v2 root.
        addDownload(new MediaGetChangesJobImpl(HttpRequest.Method.GET,
                "GET_CHANGES", API_GET_CHANGES));

        addUpload(new MediaCreateDataJobImpl(HttpRequest.Method.POST,
                "CREATE_DATA", API_PATH_CREATE_DATA));
        addUpdate(new MediaUpdateDataJobImpl(HttpRequest.Method.PUT,
                "UPDATE_DATA", API_PATH_UPDATE_FILE));
        // Data deletion is a POST to the delete path rather than an HTTP DELETE; only EMPTY_TRASH
        // further down is registered with the DELETE method.
        addDelete(new MediaDeleteDataJobImpl(HttpRequest.Method.POST,
                "DELETE_DATA", API_PATH_DELETE_DATA));
        addDownload(new MediaDownloadBinaryJobImpl(HttpRequest.Method.GET,
                "DOWNLOAD_BINARY", API_PATH_DOWNLOAD_BINARY));
        // The token job and the file upload job are registered with the same path, POST under
        // UPLOAD_TOKEN and PUT under UPLOAD_FILE, so the method and identifier are what separate
        // them.
        addUpload(new MediaUploadCheckJobImpl(HttpRequest.Method.POST,
                "UPLOAD_TOKEN", API_PATH_UPLOAD_CHECK));
        addUpload(new MediaUploadFileJobImpl(HttpRequest.Method.PUT,
                "UPLOAD_FILE", API_PATH_UPLOAD_CHECK));
        // Although its name suggests a read, this job sends a POST to the get path and is still
        // placed among the downloads.
        addDownload(new MediaGetDataJobImpl(HttpRequest.Method.POST,
                "GET_DATA", API_PATH_GET_DATA));
        addDownload(new MediaGetStreamJobImpl(HttpRequest.Method.GET,
                "GET_STREAM", API_PATH_GET_STREAM));
        addDownload(new MediaGetDownloadUrlJobImpl(HttpRequest.Method.GET,
                "GET_DOWNLOAD_URL", API_PATH_GET_DOWNLOAD_URL));
        addDownload(new MediaDownloadThumbnailJobImpl(HttpRequest.Method.GET,
                "DOWNLOAD_THUMBNAIL", API_PATH_DOWNLOAD_THUMBNAIL));

        // Reading and changing the service status use one path and differ only by method, GET
        // versus PATCH, and by bucket, download versus update.
        addDownload(new MediaGetServiceStatusJobImpl(HttpRequest.Method.GET,
                "GET_SERVICE_STATUS", API_GET_SERVICE_STATUS));
        addUpdate(new MediaChangesServiceStatusJobImpl(HttpRequest.Method.PATCH,
                "CHANGE_SERVICE_STATUS", API_CHANGES_SERVICE_STATUS));
        // Restoring from trash is registered as an update and permanent deletion from trash as a
        // delete, though both are POSTs to separate paths under the trashes root.
        addUpdate(new MediaRestorePhotosJobImpl(HttpRequest.Method.POST,
                "RESTORE_PHOTOS", API_RESTORE_PHOTOS));
        addDelete(new MediaDeletePhotosInTrashJobImpl(HttpRequest.Method.POST,
                "DELETE_PHOTOS_IN_TRASH", API_DELETE_PHOTOS_IN_TRASH));
        // EMPTY_TRASH is the only job registered with HTTP DELETE, sent to the trashes root path
        // itself.
        addDelete(new MediaEmptyTrashJobImpl(HttpRequest.Method.DELETE,
                "EMPTY_TRASH", API_EMPTY_TRASH));
        // The latest list path ends with a question mark for its query; the two HD scaled video
        // jobs after it share the slash-ended photos path, one under the URL identifier and one
        // under the download identifier.
        addDownload(new MediaGetLatestListJobImpl(HttpRequest.Method.GET,
                "GET_LATEST_LIST", API_PATH_GET_LATEST_LIST));
        addDownload(new MediaGetUrlHDScaledVideoJobImpl(HttpRequest.Method.GET,
                "GET_DOWNLOAD_URL_HD_SCALED_VIDEO", API_PATH_GET_DOWNLOAD_URL_HD_SCALED_VIDEO));
        addDownload(new MediaDownloadHDScaledVideoJobImpl(HttpRequest.Method.GET,
                "DOWNLOAD_HD_SCALED_VIDEO", API_PATH_DOWNLOAD_HD_SCALED_VIDEO));
    }
}
