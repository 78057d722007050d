/*
 * Fills the tables inherited from AbstractApi with one job per request name, split into upload,
 * download, update and delete. Each job gets its HTTP method and the path it builds its url from.
 * Several jobs share a path; API_PATH_FILE alone backs eleven. The table a job sits in does not
 * always match its method: POSTs appear in download and update.
 */
package com.samsung.android.sdk.scloud.api.drive;

import com.samsung.android.sdk.scloud.api.AbstractApi;
import com.samsung.android.sdk.scloud.api.drive.job.DriveBatchProcessingJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveCreateFileJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveDeleteFileJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveDownloadFileJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveDownloadRevisionBinaryJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveDownloadThumbnailFileJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveEmptyTrashJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveGetChangeJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveGetChangePointImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveGetDownloadUrlJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveGetFileMetaJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveGetRangeJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveGetRevisionJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveListChildrenJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveListFilesJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveListRevisionJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveListTrashedFileJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveListWithLimitJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveRestoreTrashedFileJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveSearchCategoryJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveSearchNameJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveUpdateFileJobImpl;
import com.samsung.android.sdk.scloud.api.drive.job.DriveUploadCheckJobImpl;
import com.samsung.android.sdk.scloud.api.file.job.FileUploadBinaryUsingTokenJobImpl;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Maps each request name that DriveApiControlImpl sends to its job, in the table of the verb the
 * control calls for it.
 */
public class DriveApiImpl extends AbstractApi {
    /**
     * Paths ending in "/" get a file id appended; paths ending in "?" take query parameters
     * directly.
     */
    private static final String API_PATH_FILES = "/drive/v1/files";
    /**
     * Used only by CREATE_FILE, so create parameters follow the '?' directly.
     */
    private static final String API_PATH_CREATE_FILE = "/drive/v1/files?";
    private static final String API_PATH_FILE = "/drive/v1/files/";
    private static final String API_PATH_TRASH = "/drive/v1/trash/files";
    private static final String API_PATH_TRASHED_FILE = "/drive/v1/trash/files/";
    /**
     * Used only by GET_CHANGE.
     */
    private static final String API_PATH_CHANGES = "/drive/v1/changes?";
    /**
     * A fixed path with no id, used only for the start change point.
     */
    private static final String API_PATH_CHANGE_POINT = "/drive/v1/changes/point";
    /**
     * Shared by SEARCH_NAME and SEARCH_CATEGORY; only the job class differs.
     */
    private static final String API_PATH_SEARCH = "/drive/v1/search";
    /**
     * Its job is built with Method.BATCH, which ResponsiveJob.execute dispatches to network.batch.
     */
    private static final String API_PATH_BATCH = "/drive/v1/batch";
    /**
     * Used only by UPLOAD_CHECK; an update's fileId is added after the '?'.
     */
    private static final String API_PATH_UPLOAD_CHECK = "/drive/v1/binaries/tokens?";
    /**
     * Used only by the range query registered as UPLOAD_TOKEN in the download table.
     */
    private static final String API_PATH_UPLOAD_TOKEN = "/drive/v1/binaries/tokens/";
    /**
     * The binary goes to the signed URL the upload check returns, so this path is not used.
     */
    private static final String API_PATH_UPLOAD_BINARY = "/drive/v1/binaries/uploads/";

    /**
     * All registration happens here, once per instance; this class adds nothing later.
     */
    public DriveApiImpl() {
        addUpload(new DriveCreateFileJobImpl(HttpRequest.Method.POST, "CREATE_FILE", API_PATH_CREATE_FILE));
        // The token upload job comes from the file package and is reused here with PUT.
        addUpload(new FileUploadBinaryUsingTokenJobImpl(HttpRequest.Method.PUT, "UPLOAD_TOKEN", API_PATH_UPLOAD_BINARY));
        addUpload(new DriveBatchProcessingJobImpl(HttpRequest.Method.BATCH, "BATCH_PROCESSING", API_PATH_BATCH));

        // The upload check is a POST but the control sends it through download. So is the search.
        addDownload(new DriveUploadCheckJobImpl(HttpRequest.Method.POST, "UPLOAD_CHECK", API_PATH_UPLOAD_CHECK));
        // Under the same name as the binary upload, but in the download table: asks how much of
        // an interrupted upload the server holds.
        addDownload(new DriveGetRangeJobImpl(HttpRequest.Method.GET, "UPLOAD_TOKEN", API_PATH_UPLOAD_TOKEN));
        // One job class serves both live and trashed files; only the path differs, files/ versus
        // trash/files/.
        addDownload(new DriveGetFileMetaJobImpl(HttpRequest.Method.GET, "GET_FILE_META", API_PATH_FILE));
        addDownload(new DriveGetFileMetaJobImpl(HttpRequest.Method.GET, "GET_TRASHED_FILE_META", API_PATH_TRASHED_FILE));
        // The next three jobs share the file path and differ only by job class.
        addDownload(new DriveGetDownloadUrlJobImpl(HttpRequest.Method.GET, "GET_DOWNLOAD_URL", API_PATH_FILE));
        addDownload(new DriveDownloadFileJobImpl(HttpRequest.Method.GET, "DOWNLOAD_BINARY", API_PATH_FILE));
        addDownload(new DriveDownloadThumbnailFileJobImpl(HttpRequest.Method.GET, "DOWNLOAD_THUMBNAIL", API_PATH_FILE));
        // Trashed thumbnails reuse the thumbnail job with the trash path.
        addDownload(new DriveDownloadThumbnailFileJobImpl(HttpRequest.Method.GET, "DOWNLOAD_TRASHED_THUMBNAIL", API_PATH_TRASHED_FILE));
        addDownload(new DriveListChildrenJobImpl(HttpRequest.Method.GET, "LIST_CHILDREN", API_PATH_FILE));
        // LIST_FILES and LIST_WITH_LIMIT use the bare files path, without the trailing '/'.
        addDownload(new DriveListFilesJobImpl(HttpRequest.Method.GET, "LIST_FILES", API_PATH_FILES));
        addDownload(new DriveListTrashedFileJobImpl(HttpRequest.Method.GET, "LIST_TRASHED_FILE", API_PATH_TRASH));
        addDownload(new DriveListWithLimitJobImpl(HttpRequest.Method.GET, "LIST_WITH_LIMIT", API_PATH_FILES));
        // Revisions are read under the file path, one job each for a single revision, the list and
        // the binary.
        addDownload(new DriveGetRevisionJobImpl(HttpRequest.Method.GET, "GET_REVISION", API_PATH_FILE));
        addDownload(new DriveListRevisionJobImpl(HttpRequest.Method.GET, "LIST_REVISIONS", API_PATH_FILE));
        addDownload(new DriveDownloadRevisionBinaryJobImpl(HttpRequest.Method.GET, "DOWNLOAD_REVISION_BINARY", API_PATH_FILE));
        addDownload(new DriveGetChangePointImpl(HttpRequest.Method.GET, "GET_START_CHANGE_POINT", API_PATH_CHANGE_POINT));
        addDownload(new DriveGetChangeJobImpl(HttpRequest.Method.GET, "GET_CHANGE", API_PATH_CHANGES));
        addDownload(new DriveSearchNameJobImpl(HttpRequest.Method.POST, "SEARCH_NAME", API_PATH_SEARCH));
        addDownload(new DriveSearchCategoryJobImpl(HttpRequest.Method.POST, "SEARCH_CATEGORY", API_PATH_SEARCH));

        // File changes go as PATCH on the file path; DriveUpdateFileJobImpl builds the body.
        addUpdate(new DriveUpdateFileJobImpl(HttpRequest.Method.PATCH, "UPDATE_DATA", API_PATH_FILE));
        // Restoring is a POST to <fileId>/restore, reached through update.
        addUpdate(new DriveRestoreTrashedFileJobImpl(HttpRequest.Method.POST, "RESTORE_TRASHED_FILE", API_PATH_FILE));

        // Deleting one file uses the file path; emptying the trash uses the bare trash path.
        addDelete(new DriveDeleteFileJobImpl(HttpRequest.Method.DELETE, "DELETE_FILE", API_PATH_FILE));
        addDelete(new DriveEmptyTrashJobImpl(HttpRequest.Method.DELETE, "EMPTY_TRASH", API_PATH_TRASH));
    }
}
