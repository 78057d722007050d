package com.samsung.android.sdk.scloud.decorator.drive;

import android.content.ContentValues;
import android.text.TextUtils;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.decorator.PageReader;
import com.samsung.android.sdk.scloud.decorator.ResumableTicket;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ProgressListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.listeners.ResumableTicketListener;
import com.samsung.android.sdk.scloud.util.FileUtil;
import com.samsung.android.sdk.scloud.util.HashUtil;
import com.samsung.android.sdk.scloud.util.JsonUtil;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drive file operations for one SContext. Each call builds an ApiContext holding an operation
 * name, URL parameters in apiParams and body fields in contentParam, then hands it to ApiControl
 * with its Listeners. Values are returned from what the response listener captured during that
 * call.
 */
public final class Files {

    private static final String TAG = Files.class.getSimpleName();

    private ApiControl apiControl = null;
    private SContext scontext = null;

    /**
     * This value is already percent-encoded and is always the first sort key. Text appended after
     * it must use %20 for spaces, because the URI constructor rejects literal spaces.
     */
    private final String DEFAULT_ORDER = "type%20desc";
    private final Map<String, String> TYPE_MAP = new HashMap<String, String>();

    /**
     * Both references are stored as given. Every request from this instance carries this scontext,
     * including the account token used for upload checksums.
     */
    public Files(SContext scontext, ApiControl apiControl) {
        this.scontext = scontext;
        this.apiControl = apiControl;
    }

    /**
     * Provides the root folder
     *
     * @return the root folder
     */
    public static DriveFile getRootFolder() {
        // The root folder is built locally with no request. Its "root" fileId can be passed as a
        // destination folder or as the target of listChildren.
        DriveFile driveFile = new DriveFile();
        driveFile.fileId = "root";
        driveFile.type = "folder";
        return driveFile;
    }

    /**
     * Deletes a file or folder.
     *
     * @param targetDriveFile : {@link DriveFile}
     *                        - fileId must be set
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile delete(DriveFile targetDriveFile) throws SamsungCloudException {
        // With ignoreConflict false, targetDriveFile.token is sent, so it must be set.
        return delete(targetDriveFile, false);
    }

    /**
     * Deletes a file or folder.
     *
     * @param targetDriveFile          : {@link DriveFile}
     *                                 - fileId must be set.
     * @param networkStatusListener    : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile delete(DriveFile targetDriveFile,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return delete(targetDriveFile, false, networkStatusListener);
    }

    /**
     * Deletes a file or folder.
     *
     * @param targetDriveFile : {@link DriveFile}
     *                        - fileId must be set.
     * @param ignoreConflict  : true - Ignore versioning of the data on the server.
     *                          false - Does not ignore versioning
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile delete(DriveFile targetDriveFile,
                            boolean ignoreConflict) throws SamsungCloudException {
        // A plain delete with no network status listener.
        return delete(targetDriveFile, ignoreConflict, false, null);
    }

    /**
     * Deletes a file or folder.
     *
     * @param targetDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param ignoreConflict        : true - Ignore versioning of the data on the server.
     *                                false - Does not ignore versioning
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile delete(DriveFile targetDriveFile, boolean ignoreConflict,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return delete(targetDriveFile, ignoreConflict, false, networkStatusListener);
    }

    /**
     * Permanently deletes a file under trash or a folder.
     *
     * @param targetDriveFile : {@link DriveFile}
     *                        - fileId must be set.
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile deletePermanently(DriveFile targetDriveFile) throws SamsungCloudException {
        // This overload uses the permanent path with ignoreConflict false, so
        // targetDriveFile.token is sent.
        return deletePermanently(targetDriveFile, false);
    }

    /**
     * Permanently deletes a file under trash or a folder.
     *
     * @param targetDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile deletePermanently(DriveFile targetDriveFile,
                                       NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return deletePermanently(targetDriveFile, false, networkStatusListener);
    }

    /**
     * Permanently deletes a file under trash or a folder.
     *
     * @param targetDriveFile : {@link DriveFile}
     *                        - fileId must be set.
     * @param ignoreConflict  : true - Ignore versioning of the data on the server.
     *                          false - Does not ignore versioning
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile deletePermanently(DriveFile targetDriveFile,
                                       boolean ignoreConflict) throws SamsungCloudException {
        // The shared delete is called with permanently true, which adds the "forced" parameter.
        return delete(targetDriveFile, ignoreConflict, true, null);
    }

    /**
     * Permanently deletes a file under trash or a folder.
     *
     * @param targetDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param ignoreConflict        : true - Ignore versioning of the data on the server.
     *                                false - Does not ignore versioning
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile deletePermanently(DriveFile targetDriveFile, boolean ignoreConflict,
                                       NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // The shared delete is called with permanently true, which adds the "forced" parameter.
        return delete(targetDriveFile, ignoreConflict, true, networkStatusListener);
    }

    /**
     * Deletes a file or a folder.
     *
     * @param targetDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param ignoreConflict        : true - Ignore versioning of the data on the server.
     *                                false - Does not ignore versioning
     * @param permanently           : If true, the file is permanently removed immediately.
     *                                Otherwise, the file is removed to the trash(recoverable)
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    private DriveFile delete(DriveFile targetDriveFile, boolean ignoreConflict,
                             boolean permanently, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "delete(targetDriveFile, "
                + ignoreConflict + permanently + ", " + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForDelete(targetDriveFile, ignoreConflict);

        // Anonymous listeners cannot assign local variables, so the response is carried out
        // through this holder. Its field stays null if onResponse is never called.
        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "DELETE_FILE";
        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", targetDriveFile.fileId);
        // The version token is sent only when conflicts are not ignored. With ignoreConflict true
        // the request carries no token, so targetDriveFile.token need not be set.
        if (ignoreConflict == false) {
            ac.apiParams.put("token", targetDriveFile.token);
        }
        // "forced" is added only for permanent deletion. Without it the request is a plain delete,
        // which moves the file to trash according to the javadoc.
        if (permanently == true) {
            ac.apiParams.put("permanently", "forced");
        }

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                // Errors go to the default listener. Anything it throws propagates out of
                // apiControl.delete and out of this method.
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        // result is read as soon as delete returns, which relies on the listener having run during
        // the call.
        apiControl.delete(ac, l);
        return result.driveFile;
    }

    /**
     * Provides a download URL to download a file on the server
     *
     * @param driveFile             : {@link DriveFile}
     *                              - fileId must be set.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return download URL
     * @throws SamsungCloudException
     */
    public String getDownloadUrl(DriveFile driveFile,
                                 NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "getDownloadUrl(" + networkStatusListener + ")");
        VerifyParam.checkValidParamForGetDownloadUrl(driveFile);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "GET_DOWNLOAD_URL";
        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", driveFile.fileId);

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                // Only binaryUrl is kept from the response, and the rest of the metadata is
                // dropped. If onResponse never runs, null is returned.
                result.url = response.binaryUrl;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        apiControl.read(ac, l);
        return result.url;
    }

    /**
     * Downloads a file from the server
     *
     * @param sourceDriveFile : {@link DriveFile}
     *                        - fileId must be set.
     * @param pathToDownload  : a path to download in local device
     * @param fileName        : a name of the file that will be downloaded
     * @throws SamsungCloudException
     */
    public void download(DriveFile sourceDriveFile, String pathToDownload,
                         String fileName) throws SamsungCloudException {
        // This call starts from byte 0 with no progress or network listeners.
        download(sourceDriveFile, pathToDownload, fileName, null, null);
    }

    /**
     * Downloads a file from the server
     *
     * @param sourceDriveFile   : {@link DriveFile}
     *                          - fileId must be set.
     * @param pathToDownload    : a path to download in local device
     * @param fileName          : a name of the file that will be downloaded
     * @param progressListener  : {@link ProgressListener}
     * @throws SamsungCloudException
     */
    public void download(DriveFile sourceDriveFile, String pathToDownload, String fileName,
                         ProgressListener progressListener) throws SamsungCloudException {
        download(sourceDriveFile, pathToDownload, fileName, progressListener, null);
    }

    /**
     * Downloads a file from the server
     *
     * @param sourceDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param pathToDownload        : a path to download in local device
     * @param fileName              : a name of the file that will be downloaded
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @throws SamsungCloudException
     */
    public void download(DriveFile sourceDriveFile, String pathToDownload, String fileName,
                         NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        download(sourceDriveFile, pathToDownload, fileName, null, networkStatusListener);
    }

    /**
     * Downloads a file from the server
     *
     * @param sourceDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param pathToDownload        : a path to download in local device
     * @param fileName              : a name of the file that will be downloaded
     * @param progressListener      : {@link ProgressListener}
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @throws SamsungCloudException
     */
    public void download(DriveFile sourceDriveFile, String pathToDownload, String fileName,
                         ProgressListener progressListener, NetworkStatusListener networkStatusListener)
        throws SamsungCloudException {
        // A count of 0L means no bytes are on disk yet, so no range is requested.
        download(sourceDriveFile, pathToDownload, fileName, 0L, progressListener, networkStatusListener);
    }

    /**
     * Resumes downloading a file from the server.
     *
     * @param sourceDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param pathToDownload        : a path to download in local device
     * @param fileName              : a name of the file that will be downloaded
     * @param downloadedSize        : number of bytes already downloaded
     * @param progressListener      : {@link ProgressListener}
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @throws SamsungCloudException
     */
    public void download(DriveFile sourceDriveFile, String pathToDownload, String fileName,
                         Long downloadedSize, ProgressListener progressListener,
                         NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.d(TAG, "download(sourceDriveFile, " + pathToDownload + ", " + fileName + ", "
                + downloadedSize + ", " + progressListener + ", " + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForDownload(sourceDriveFile, pathToDownload, fileName, downloadedSize);

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "DOWNLOAD_BINARY";

        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", sourceDriveFile.fileId);
        ac.apiParams.put("PATH_TO_DOWNLOAD", pathToDownload);
        ac.apiParams.put("name", fileName);
        // RANGE_START is set only for a positive count, so 0 downloads the whole file. For
        // example, 1048576 bytes already on disk sends RANGE_START=1048576, and the transfer
        // continues at that byte offset.
        if (downloadedSize > 0L) {
            ac.apiParams.put("RANGE_START", downloadedSize);
        }

        Listeners l = new Listeners();
        // The default listener captures no value, so this method returns nothing. Errors surface
        // only as exceptions from apiControl.read.
        l.responseListener = ResponseListener.DEFAULT_RESPONSE_LISTENER;
        l.progressListener = progressListener;
        l.networkStatusListener = networkStatusListener;

        apiControl.read(ac, l);
    }

    /**
     * Downloads thumbnail images from the server
     *
     * @param sourceDriveFile  : {@link DriveFile}
     *                         - fileId must be set.
     * @param pathToDownload   : a path to download in local device
     * @param fileName         : a name of the file that will be downloaded
     * @param size             : a size of thumbnail image.
     * @throws SamsungCloudException
     */
    public void downloadThumbnail(DriveFile sourceDriveFile, String pathToDownload, String fileName,
                                  String size) throws SamsungCloudException {
        downloadThumbnail(sourceDriveFile, pathToDownload, fileName, size, null, null);
    }

    /**
     * Downloads thumbnail images from the server
     *
     * @param sourceDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param pathToDownload        : a path to download in local device
     * @param fileName              : a name of the file that will be downloaded
     * @param size                  : a size of thumbnail image.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @throws SamsungCloudException
     */
    public void downloadThumbnail(DriveFile sourceDriveFile, String pathToDownload, String fileName,
                                  String size, NetworkStatusListener networkStatusListener)
        throws SamsungCloudException {
        downloadThumbnail(sourceDriveFile, pathToDownload, fileName, size, null, networkStatusListener);
    }

    /**
     * Downloads thumbnail images from the server
     *
     * @param sourceDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param pathToDownload        : a path to download in local device
     * @param fileName              : a name of the file that will be downloaded
     * @param size                  : a size of thumbnail image.
     * @param progressListener      : {@link ProgressListener}
     * @throws SamsungCloudException
     */
    public void downloadThumbnail(DriveFile sourceDriveFile, String pathToDownload, String fileName,
                                  String size, ProgressListener progressListener) throws SamsungCloudException {
        downloadThumbnail(sourceDriveFile, pathToDownload, fileName, size, progressListener, null);
    }

    /**
     * Downloads thumbnail images from the server
     *
     * @param sourceDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param pathToDownload        : a path to download in local device
     * @param fileName              : a name of the file that will be downloaded
     * @param size                  : a size of thumbnail image.
     * @param progressListener      : {@link ProgressListener}
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @throws SamsungCloudException
     */
    public void downloadThumbnail(DriveFile sourceDriveFile, String pathToDownload, String fileName,
                                  String size, ProgressListener progressListener,
                                  NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.d(TAG, "downloadThumbnail(sourceDriveFile, " + pathToDownload + ", " + fileName + ", "
                + size + ", " + progressListener + ", " + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForDownloadThumbnail(sourceDriveFile, pathToDownload, fileName, size);

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "DOWNLOAD_THUMBNAIL";

        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", sourceDriveFile.fileId);
        ac.apiParams.put("PATH_TO_DOWNLOAD", pathToDownload);
        ac.apiParams.put("name", fileName);
        // size is passed through as the string given, after VerifyParam has checked it.
        ac.apiParams.put("size", size);

        Listeners l = new Listeners();
        // The default listener captures no value. Errors surface only as exceptions from
        // apiControl.read.
        l.responseListener = ResponseListener.DEFAULT_RESPONSE_LISTENER;
        l.networkStatusListener = networkStatusListener;
        l.progressListener = progressListener;

        apiControl.read(ac, l);
    }

    /**
     * Retrieves all files or folders
     *
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList list() throws SamsungCloudException {
        return list(null);
    }

    /**
     * Retrieves all files or folders
     *
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList list(NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "list(" + networkStatusListener + ")");

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "LIST_FILES";
        ac.apiParams = new ContentValues();

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFileList>() {
            @Override
            public void onResponse(DriveFileList response) {
                result.driveFileList = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        // A single request is made. The returned list holds only what that one response contains.
        apiControl.read(ac, l);
        return result.driveFileList;
    }

    /**
     * Retrieves all files or folders without paging.
     *
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listWithoutPaging() throws SamsungCloudException {
        return listWithoutPaging(null);
    }

    /**
    * Retrieves all files or folders without paging.
    *
    * @param networkStatusListener : {@link NetworkStatusListener}
    * @return {@link DriveFileList}
    * @throws SamsungCloudException
    */
    public DriveFileList listWithoutPaging(final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "listWithoutPaging(" + networkStatusListener + ")");

        final ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "LIST_FILES_WITHOUT_PAGING";
        ac.apiParams = new ContentValues();

        // The reader and the ac it captures live as long as the returned list. Paging state is
        // therefore kept in ac.apiParams, not in the reader itself.
        PageReader<DriveFileList> pageReader = new PageReader<DriveFileList>() {
            @Override
            public DriveFileList read() throws SamsungCloudException {
                final Result ret = new Result();
                // The list is built with this reader so more pages can be fetched through it
                // later. Each read() sends exactly one request and returns only that page's
                // entries.
                ret.driveFileList = new DriveFileList(this);

                Listeners l = new Listeners();
                l.networkStatusListener = networkStatusListener;
                l.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) {
                        // The next request continues from the offset the server just returned.
                        // That offset is written into the same ac that every read() on this reader
                        // sends, so a later read() picks up after this page.
                        ac.name = "LIST_FILES_WITHOUT_PAGING";
                        ac.apiParams.put("nextOffset", response.getNextOffset());
                        ret.driveFileList.addAll(response);
                    }

                    @Override
                    public void onError(long errorCode, ContentValues errorContentValues)
                            throws SamsungCloudException {
                        ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode,
                                errorContentValues);
                    }
                };

                apiControl.read(ac, l);
                return ret.driveFileList;
            }
        };

        // Only the first page is fetched here, so this call returns after a single request.
        return pageReader.read();
    }

    /**
     * Retrieves all files or folders which belong to the parent folder
     *
     * @param targetFolder : {@link DriveFile}
     *                     - The fileId of the DriveFile must be set.
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listChildren(DriveFile targetFolder) throws SamsungCloudException {
        // With null column and attribute, no orderBy is sent.
        return listChildren(targetFolder, null, null);
    }

    /**
     * Retrieves all files or folders which belong to the parent folder
     *
     * @param targetFolder          : {@link DriveFile}
     *                              - The fileId of the DriveFile must be set.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listChildren(DriveFile targetFolder,
                                      NetworkStatusListener networkStatusListener)
        throws SamsungCloudException {
        return listChildren(targetFolder, null, null, networkStatusListener);
    }

    /**
     * Retrieves all files or folders which belong to the parent folder
     *
     * @param targetFolder : {@link DriveFile}
     *                     - The fileId of the DriveFile must be set.
     * @param column       : The column name on which the list is arranged.
     * @param attribute    : The sort direction.
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listChildren(DriveFile targetFolder, String column, String attribute)
        throws SamsungCloudException {
        return listChildren(targetFolder, column, attribute, null);
    }

    /**
     * Retrieves all files or folders which belong to the parent folder
     *
     * @param targetFolder          : {@link DriveFile}
     *                              - The fileId of the DriveFile must be set.
     * @param column                : The column name on which the list is arranged.
     * @param attribute             : The sort direction.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listChildren(DriveFile targetFolder, String column, String attribute,
                                      NetworkStatusListener networkStatusListener)
        throws SamsungCloudException {
        LOG.i(TAG, "listChildren(targetFolder, " + column + ", " + attribute + ", "
                + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForListChildren(targetFolder, column, attribute);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "LIST_CHILDREN";
        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", targetFolder.fileId);
        // Both column and attribute must be non-empty for orderBy to be sent. If either is null or
        // empty, no orderBy is sent and column and attribute are ignored.
        if (TextUtils.isEmpty(column) == false && TextUtils.isEmpty(attribute) == false) {
            try {
                // spaces are given already percent-encoded
                URI uri = new URI(DEFAULT_ORDER + ",%20" + column + "%20" + attribute);
                // toASCIIString keeps the %20 escapes already present and escapes any non-ASCII
                // characters in column or attribute.
                ac.apiParams.put("orderBy", uri.toASCIIString());
            } catch (URISyntaxException e) {
                e.printStackTrace();
                throw new SamsungCloudException(e.getMessage(), SamsungCloudException.Code.ENCODING_ERROR);
            }
        }

        Listeners l = new Listeners();
        l.networkStatusListener = networkStatusListener;
        l.responseListener = new ResponseListener<DriveFileList>() {
            @Override
            public void onResponse(DriveFileList response) {
                result.driveFileList = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };

        // A single request is made, and the list holds only that response.
        apiControl.read(ac, l);
        return result.driveFileList;
    }

    /**
     * Retrieves all files or folders which belong to the parent folder without paging
     *
     * @param targetFolder : {@link DriveFile}
     *                     - The fileId of the DriveFile must be set.
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listChildrenWithoutPaging(DriveFile targetFolder) throws SamsungCloudException {
        // With null column and attribute, no orderBy is sent.
        return listChildrenWithoutPaging(targetFolder, null, null);
    }

    /**
     * Retrieves all files or folders which belong to the parent folder without paging
     *
     * @param targetFolder          : {@link DriveFile}
     *                              - The fileId of the DriveFile must be set.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listChildrenWithoutPaging(DriveFile targetFolder,
            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return listChildrenWithoutPaging(targetFolder, null, null, networkStatusListener);
    }

    /**
     * Retrieves all files or folders which belong to the parent folder without paging
     *
     * @param targetFolder : {@link DriveFile}
     *                     - The fileId of the DriveFile must be set.
     * @param column       : The column name on which the list is arranged.
     * @param attribute    : The sort direction.
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listChildrenWithoutPaging(DriveFile targetFolder, String column, String attribute)
            throws SamsungCloudException {
        return listChildrenWithoutPaging(targetFolder, column, attribute, null);
    }

    /**
     * Retrieves all files or folders which belong to the parent folder without paging
     *
     * @param targetFolder          : {@link DriveFile}
     *                              - The fileId of the DriveFile must be set.
     * @param column                : The column name on which the list is arranged.
     * @param attribute             : The sort direction.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listChildrenWithoutPaging(final DriveFile targetFolder,
            String column, String attribute, final NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        LOG.i(TAG, "listChildrenWithoutPaging(targetFolder, " + column + ", " + attribute + ","
                + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForListChildren(targetFolder, column, attribute);

        final ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "LIST_CHILDREN_WITHOUT_PAGING";
        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", targetFolder.fileId);
        // Both column and attribute must be non-empty for orderBy to be sent. Otherwise no orderBy
        // is added.
        if (TextUtils.isEmpty(column) == false && TextUtils.isEmpty(attribute) == false) {
            try {
                // spaces are given already percent-encoded
                URI uri = new URI(DEFAULT_ORDER + ",%20" + column + "%20" + attribute);
                ac.apiParams.put("orderBy", uri.toASCIIString());
            } catch (URISyntaxException e) {
                e.printStackTrace();
                throw new SamsungCloudException(e.getMessage(), SamsungCloudException.Code.ENCODING_ERROR);
            }
        }

        PageReader<DriveFileList> pageReader = new PageReader<DriveFileList>() {
            @Override
            public DriveFileList read() throws SamsungCloudException {
                final Result ret = new Result();
                // The list is built with this reader so more pages can be fetched through it
                // later. Each read() sends one request and returns one page.
                ret.driveFileList = new DriveFileList(this);

                Listeners l = new Listeners();
                l.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) {
                        // The next request continues from the returned offset, stored in the
                        // shared ac that later read() calls on this reader send again.
                        ac.name = "LIST_CHILDREN_WITHOUT_PAGING";
                        ac.apiParams.put("nextOffset", response.getNextOffset());
                        ret.driveFileList.addAll(response);
                    }

                    @Override
                    public void onError(long errorCode, ContentValues errorContentValues)
                            throws SamsungCloudException {
                        ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode,
                                errorContentValues);
                    }
                };
                l.networkStatusListener = networkStatusListener;

                apiControl.read(ac, l);
                return ret.driveFileList;
            }
        };

        // Only the first page is fetched here, so this call returns after a single request.
        return pageReader.read();
    }

    /**
     * Retrieves files or folders, limiting as much as specified
     *
     * @param limit : Number of files limiting as much as specified
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listWithLimit(int limit) throws SamsungCloudException {
        return listWithLimit(limit, null);
    }

    /**
     * Retrieves files or folders, limiting as much as specified
     *
     * @param limit                 : Number of files limiting as much as specified
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList listWithLimit(int limit, final NetworkStatusListener networkStatusListener)
        throws SamsungCloudException {
        LOG.i(TAG, "listWithLimit(" + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForListWithLimit(limit);

        final ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "LIST_WITH_LIMIT";
        ac.apiParams = new ContentValues();
        // The limit stays in apiParams for the life of the reader and is sent with every page
        // request, not only the first.
        ac.apiParams.put("limit", limit);

        PageReader<DriveFileList> pageReader = new PageReader<DriveFileList>() {
            @Override
            public DriveFileList read() throws SamsungCloudException {
                final Result ret = new Result();
                ret.driveFileList = new DriveFileList(this);

                Listeners l = new Listeners();
                l.networkStatusListener = networkStatusListener;
                l.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) {
                        // The returned offset is stored in the shared ac. The next read() sends it
                        // together with the unchanged limit, so each page asks for the same count.
                        ac.name = "LIST_WITH_LIMIT";
                        ac.apiParams.put("nextOffset", response.getNextOffset());
                        ret.driveFileList.addAll(response);
                    }

                    @Override
                    public void onError(long errorCode, ContentValues errorContentValues)
                        throws SamsungCloudException {
                        ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
                    }
                };

                apiControl.read(ac, l);
                return ret.driveFileList;
            }
        };
        // Only the first page is fetched here, so this call returns after a single request.
        return pageReader.read();
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload) throws SamsungCloudException {
        // With no fileName, the local file's name is used, and with no tags, no tags field is
        // sent.
        return upload(destinationDriveFolder, pathToUpload, null, null, null, null);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param fileName               : name of the file
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload,
                            String fileName) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, fileName, null, null, null);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param progressListener       : {@link ProgressListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload,
                            ProgressListener progressListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, null, null, progressListener, null);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param fileName               : name of the file
     * @param progressListener       : {@link ProgressListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload, String fileName,
                            ProgressListener progressListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, fileName, null, progressListener, null);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, null, null, null, networkStatusListener);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param fileName               : name of the file
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload, String fileName,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, fileName, null, null, networkStatusListener);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param progressListener       : {@link ProgressListener}
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload,
                            ProgressListener progressListener,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, null, null, progressListener, networkStatusListener);
    }
    
    /**
     * Resumes uploading a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param resumableTicket        : {@link ResumableTicket}
     *                               - localFilePath and resumeToken of resumableTicket must be set
     * @param resumableTicketListener: {@link ResumableTicketListener}
     * @param progressListener       : {@link ProgressListener}
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            ResumableTicket resumableTicket,
                            ResumableTicketListener resumableTicketListener,
                            ProgressListener progressListener,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // resumableTicket must be non-null in this overload, because its localFilePath is read
        // directly and used as the upload path. fileName and tags are null, so the name falls back
        // to the local file's name.
        return upload(destinationDriveFolder, resumableTicket.localFilePath, null, null,
                resumableTicket, resumableTicketListener, progressListener, networkStatusListener);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param fileName               : name of the file
     * @param tags                   : tags of the file
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload, String fileName,
                            List<String> tags) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, fileName, tags, null, null);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param tags                   : tags of the file
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload,
                            List<String> tags) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, null, tags, null, null);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param fileName               : name of the file
     * @param tags                   : tags of the file
     * @param progressListener       : {@link ProgressListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload, String fileName,
                            List<String> tags,
                            ProgressListener progressListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, fileName, tags, progressListener, null);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param tags                   : tags of the file
     * @param progressListener       : {@link ProgressListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload,
                            List<String> tags,
                            ProgressListener progressListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, null, tags, progressListener, null);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param tags                   : tags of the file
     * @param progressListener       : {@link ProgressListener}
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload,
                            List<String> tags,
                            ProgressListener progressListener,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, null, tags, progressListener, networkStatusListener);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server.
     * @param pathToUpload           : a path to upload.
     * @param fileName               : name of the file.
     * @param tags                   : tags of the file.
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload, String fileName,
                            List<String> tags,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, fileName, tags, null, networkStatusListener);
    }

    /**
     * Uploads a file to Samsung Cloud
     *
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload
     * @param tags                   : tags of the file
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload,
                            List<String> tags,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return upload(destinationDriveFolder, pathToUpload, null, tags, null, networkStatusListener);
    }

    /**
     * Uploads a file to Samsung Cloud.
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server.
     * @param pathToUpload           : a path to upload.
     * @param fileName               : name of the file.
     * @param tags                   : tags of the file.
     * @param progressListener       : {@link ProgressListener}
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder,
                            String pathToUpload, String fileName,
                            List<String> tags,
                            ProgressListener progressListener,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // With a null ticket the upload starts fresh, and no ticket listener is attached.
        return upload(destinationDriveFolder, pathToUpload, fileName, tags,
                null, null, progressListener, networkStatusListener);
    }

    /**
     * Uploads a file to Samsung Cloud
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param pathToUpload           : a path to upload.
     * @param fileName               : name of the file.
     * @param tags                   : tags of the file.
     * @param resumableTicket        : {@link ResumableTicket} can be null
     *                               - If resumableTicket is null, uploading starts from the initial state
     * @param resumableTicketListener: {@link ResumableTicketListener} can be null
     * @param progressListener       : {@link ProgressListener} can be null.
     * @param networkStatusListener  : {@link NetworkStatusListener} can be null.
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile upload(DriveFile destinationDriveFolder, String pathToUpload,
                            String fileName, List<String> tags,
                            ResumableTicket resumableTicket,
                            ResumableTicketListener resumableTicketListener,
                            ProgressListener progressListener,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.d(TAG, "upload(destinationDriveFolder, " + pathToUpload + ", " + fileName + ", "
                + tags + ", " + progressListener + ", " + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForUpload(destinationDriveFolder, pathToUpload);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "UPLOAD_TOKEN";

        ac.contentParam = new ContentValues();
        try {
            // The whole local file is read here to compute its hash before any request is made. A
            // missing or unreadable path fails at this point.
            File fileToUpload = new File(pathToUpload);
            String hash = HashUtil.getFileSHA256(fileToUpload);
            // The checksum combines the content hash with the account token of this instance's
            // SContext. It is tied to the account that sends the request.
            String checksum = HashUtil.makeChecksum(hash, scontext.getAccountToken());
            String mimeType = FileUtil.getMimeType(pathToUpload);

            // The resume token is sent only when a ticket is given. A null ticket means the upload
            // starts from the initial state.
            if (resumableTicket != null) {
                ac.contentParam.put("upload_token", resumableTicket.resumeToken);
            }
            ac.contentParam.put("PATH_TO_UPLOAD", pathToUpload);
            ac.contentParam.put("hash", hash);
            ac.contentParam.put("checksum", checksum);
            // The size is taken from the same File object that was just hashed.
            ac.contentParam.put("size", fileToUpload.length());
            ac.contentParam.put("content_type", mimeType);
            ac.contentParam.put("type", "file");
            ac.contentParam.put("parent", destinationDriveFolder.fileId);
            // An empty or null fileName falls back to the local file's own name. For example, path
            // "/sdcard/DCIM/a.jpg" with no fileName uploads as "a.jpg".
            ac.contentParam.put("name", TextUtils.isEmpty(fileName) ? fileToUpload.getName()
                    : fileName);

            // Tags are checked and sent only when the list is non-null. A null list sends no tags
            // field at all.
            if (tags != null) {
                VerifyParam.checkValidTags(tags);
                // Tags travel as a JSON array string. For example, ["work","2x"] becomes the
                // string value ["work","2x"].
                ac.contentParam.put("tags", JsonUtil.toJsonArray(tags).toString());
            }
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.progressListener = progressListener;
        l.networkStatusListener = networkStatusListener;
        l.resumableTicketListener = resumableTicketListener;

        // result is read as soon as create returns. If onResponse never ran, null is returned.
        apiControl.create(ac, l);
        return result.driveFile;
    }

    /**
     * Creates a folder on the server
     *
     * @param name                  : name of the folder.
     * @param destinationDriveFolder: {@link DriveFile}
     *                              - destinationDriveFolder must be a folder on the server.
     * @return created folder from the server
     * @throws SamsungCloudException
     */
    public DriveFile createFolder(String name,
                                  DriveFile destinationDriveFolder) throws SamsungCloudException {
        return createFolder(name, destinationDriveFolder, null, null);
    }

    /**
     * Creates a folder on the server
     *
     * @param name                  : name of the folder.
     * @param destinationDriveFolder: {@link DriveFile}
     *                              - destinationDriveFolder must be a folder on the server.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return created folder from the server
     * @throws SamsungCloudException
     */
    public DriveFile createFolder(String name, DriveFile destinationDriveFolder,
                                  NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return createFolder(name, destinationDriveFolder, null, networkStatusListener);
    }

    /**
     * Creates a folder on the server
     *
     * @param name                  : name of the folder.
     * @param destinationDriveFolder: {@link DriveFile}
     *                              - destinationDriveFolder must be a folder on the server.
     * @param tags                  : tags of the folder.
     * @return created folder from the server.
     * @throws SamsungCloudException
     */
    public DriveFile createFolder(String name, DriveFile destinationDriveFolder,
                                  List<String> tags) throws SamsungCloudException {
        return createFolder(name, destinationDriveFolder, tags, null);
    }

    /**
     * Creates a folder on the server
     *
     * @param name                  : name of the folder.
     * @param destinationDriveFolder: {@link DriveFile}
     *                              - destinationDriveFolder must be a folder on the server.
     * @param tags                  : tags of the folder.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return created folder from the server.
     * @throws SamsungCloudException
     */
    public DriveFile createFolder(String name, DriveFile destinationDriveFolder,
                                  List<String> tags,
                                  NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.d(TAG, "createFolder(" + name + ", destinationDriveFolder, " + tags + ", "
                + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForCreateFolder(name, destinationDriveFolder);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "CREATE_FILE";

        ac.contentParam = new ContentValues();
        // Only name and parent are sent. No hash or size is sent, so nothing is uploaded for a
        // folder.
        ac.contentParam.put("name", name);
        ac.contentParam.put("parent", destinationDriveFolder.fileId);

        if (tags != null) {
            // Tags are checked and sent only when the list is non-null.
            VerifyParam.checkValidTags(tags);
            ac.contentParam.put("tags", JsonUtil.toJsonArray(tags).toString());
        }

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        apiControl.create(ac, l);
        return result.driveFile;
    }

    /**
     * Duplicates the content of the source drive file.
     *
     * @param fileName               : name of the file.
     * @param sourceDriveFile        : {@link DriveFile}
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server.
     * @return duplicated drive file.
     * @throws SamsungCloudException
     */
    public DriveFile createFile(String fileName, DriveFile sourceDriveFile,
                                DriveFile destinationDriveFolder) throws SamsungCloudException {
        return createFile(fileName, sourceDriveFile, destinationDriveFolder, null, null);
    }

    /**
     * Duplicates the content of the source drive file.
     *
     * @param fileName               : name of the file.
     * @param sourceDriveFile        : {@link DriveFile}
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server.
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return duplicated drive file.
     * @throws SamsungCloudException
     */
    public DriveFile createFile(String fileName, DriveFile sourceDriveFile,
                                DriveFile destinationDriveFolder,
                                NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return createFile(fileName, sourceDriveFile, destinationDriveFolder, null, networkStatusListener);
    }

    /**
     * Duplicates the content of the source drive file.
     *
     * @param fileName               : name of the file.
     * @param sourceDriveFile        : {@link DriveFile}
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param tags                   : tags of the file.
     * @return duplicated drive file.
     * @throws SamsungCloudException
     */
    public DriveFile createFile(String fileName, DriveFile sourceDriveFile,
                                DriveFile destinationDriveFolder,
                                List<String> tags) throws SamsungCloudException {
        return createFile(fileName, sourceDriveFile, destinationDriveFolder, tags, null);
    }

    /**
     * Duplicates the content of the source drive file.
     *
     * @param fileName               : name of the file.
     * @param sourceDriveFile        : {@link DriveFile}
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server.
     * @param tags                   : tags of the file.
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return duplicated drive file.
     * @throws SamsungCloudException
     */
    public DriveFile createFile(String fileName, DriveFile sourceDriveFile,
                                DriveFile destinationDriveFolder, List<String> tags,
                                NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.d(TAG, "createFile(" + fileName + ", sourceDriveFile, destinationDriveFolder, " + tags
                + ", " + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForCreateFile(fileName, sourceDriveFile, destinationDriveFolder);

        ApiContext ac = new ApiContext();
        final Result result = new Result();

        ac.scontext = scontext;
        ac.name = "CREATE_FILE";

        ac.contentParam = new ContentValues();
        ac.contentParam.put("name", fileName);
        // The copy is identified by the source's hash, not by uploaded bytes, so
        // sourceDriveFile.hash must be set. No local file is read.
        ac.contentParam.put("hash", sourceDriveFile.hash);
        ac.contentParam.put("parent", destinationDriveFolder.fileId);

        if (tags != null) {
            // Tags are checked and sent only when the list is non-null.
            VerifyParam.checkValidTags(tags);
            ac.contentParam.put("tags", JsonUtil.toJsonArray(tags).toString());
        }

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) throws SamsungCloudException {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        apiControl.create(ac, l);
        return result.driveFile;
    }

    /**
     * Moves a file or a folder on the server
     *
     * @param sourceDriveFile        : {@link DriveFile}
     *                               - fileId must be set.
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile move(DriveFile sourceDriveFile, DriveFile destinationDriveFolder) throws SamsungCloudException {
        // With ignoreConflict false, sourceDriveFile.token is sent and must be set.
        return move(sourceDriveFile, destinationDriveFolder, false);
    }

    /**
     * Moves a file or a folder on the server
     *
     * @param sourceDriveFile        : {@link DriveFile}
     *                               - fileId must be set.
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile move(DriveFile sourceDriveFile,
                          DriveFile destinationDriveFolder, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return move(sourceDriveFile, destinationDriveFolder, false, networkStatusListener);
    }

    /**
     * Moves a file or a folder on the server
     *
     * @param sourceDriveFile        : {@link DriveFile}
     *                               - fileId must be set.
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param ignoreConflict         : true - Ignore versioning of the data on the server.
     *                                 false - Does not ignore versioning
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile move(DriveFile sourceDriveFile,
                          DriveFile destinationDriveFolder, boolean ignoreConflict) throws SamsungCloudException {
        return move(sourceDriveFile, destinationDriveFolder, ignoreConflict, null);
    }

    /**
     * Moves a file or a folder on the server
     *
     * @param sourceDriveFile        : {@link DriveFile}
     *                               - fileId must be set.
     * @param destinationDriveFolder : {@link DriveFile}
     *                               - destinationDriveFolder must be a folder on the server
     * @param ignoreConflict         : true - Ignore versioning of the data on the server.
     *                                 false - Does not ignore versioning
     * @param networkStatusListener  : {@link NetworkStatusListener}
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile move(DriveFile sourceDriveFile,
                          DriveFile destinationDriveFolder, boolean ignoreConflict,
                          NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // A null newName keeps the file's current name, because no name field is sent.
        return move(sourceDriveFile, destinationDriveFolder, null, ignoreConflict, networkStatusListener);
    }

    /**
     * Moves a file or a folder on the server, optionally giving it a new name.
     */
    public DriveFile move(DriveFile sourceDriveFile,
                          DriveFile destinationDriveFolder, String newName, boolean ignoreConflict,
                          NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "move(sourceDriveFile, destinationDriveFolder, "
                + ignoreConflict + ", " + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForMove(sourceDriveFile, destinationDriveFolder, ignoreConflict);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "UPDATE_DATA";

        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", sourceDriveFile.fileId);
        // The version token is sent only when conflicts are not ignored. With ignoreConflict
        // false, sourceDriveFile.token must hold the version the caller last saw.
        if (ignoreConflict == false) {
            ac.apiParams.put("token", sourceDriveFile.token);
        }

        ac.contentParam = new ContentValues();
        // The parent is always sent, even when it equals the current parent.
        ac.contentParam.put("parent", destinationDriveFolder.fileId);
        // A null or empty newName sends no name field, so only the parent changes in the request.
        if (!TextUtils.isEmpty(newName)) {
            ac.contentParam.put("name", newName);
        }

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        // result is read as soon as update returns. If onResponse never ran, null is returned.
        apiControl.update(ac, l);
        return result.driveFile;
    }

    /**
     * Renames a file or a folder on the server
     *
     * @param targetDriveFile : {@link DriveFile}
     * @param newName : a new name of the file or the folder
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile rename(DriveFile targetDriveFile, String newName) throws SamsungCloudException {
        // With ignoreConflict false, targetDriveFile.token is sent and must be set.
        return rename(targetDriveFile, newName, false);
    }

    /**
     * Renames a file or a folder on the server
     *
     * @param targetDriveFile       : {@link DriveFile}
     * @param newName               : a new name of the file or the folder
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile rename(DriveFile targetDriveFile,
                            String newName, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return rename(targetDriveFile, newName, false, networkStatusListener);
    }

    /**
     * Renames a file or a folder on the server
     *
     * @param targetDriveFile : {@link DriveFile}
     * @param newName         : a new name of the file or the folder
     * @param ignoreConflict  : true - Ignore versioning of the data on the server.false - Does not ignore versioning
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile rename(DriveFile targetDriveFile, String newName,
                            boolean ignoreConflict) throws SamsungCloudException {
        return rename(targetDriveFile, newName, ignoreConflict, null);
    }

    /**
     * Renames a file or a folder on the server
     *
     * @param targetDriveFile       : {@link DriveFile}
     * @param newName               : a new name of the file or the folder
     * @param ignoreConflict        : true - Ignore versioning of the data on the server.false - Does not ignore versioning
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return renamed DriveFile from server
     * @throws SamsungCloudException
     */
    public DriveFile rename(DriveFile targetDriveFile, String newName,
                            boolean ignoreConflict,
                            NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.d(TAG, "rename(targetDriveFile, " + newName + ", " + ignoreConflict + ", "
                + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForRename(targetDriveFile, newName, ignoreConflict);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "UPDATE_DATA";

        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", targetDriveFile.fileId);
        // The version token is sent only when conflicts are not ignored. Otherwise
        // targetDriveFile.token is left out of the request.
        if (ignoreConflict == false) {
            ac.apiParams.put("token", targetDriveFile.token);
        }

        ac.contentParam = new ContentValues();
        ac.contentParam.put("name", newName);

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        apiControl.update(ac, l);
        return result.driveFile;
    }

    /**
     * Gets the latest metadata of the DriveFile
     *
     * @param targetDriveFile : {@link DriveFile}
     *                        - fileId must be set.
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile getMeta(DriveFile targetDriveFile) throws SamsungCloudException {
        return getMeta(targetDriveFile, null);
    }

    /**
     * Gets the latest metadata of the DriveFile
     *
     * @param targetDriveFile       : {@link DriveFile}
     *                              - fileId must be set.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFile}
     * @throws SamsungCloudException
     */
    public DriveFile getMeta(DriveFile targetDriveFile,
                             NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "getMeta(targetDriveFile, " + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForGetMeta(targetDriveFile);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "GET_FILE_META";

        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", targetDriveFile.fileId);

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        // result is read as soon as read returns. If onResponse never ran, null is returned.
        apiControl.read(ac, l);
        return result.driveFile;
    }

    /**
     * Updates tags in a file
     *
     * @param targetDriveFile : {@link DriveFile}
     * @param tags            : tags to update
     * @return updated DriveFile.
     * @throws SamsungCloudException
     */
    public DriveFile updateTags(DriveFile targetDriveFile, List<String> tags) throws SamsungCloudException {
        // With ignoreConflict false, targetDriveFile.token is sent and must be set.
        return updateTags(targetDriveFile, tags, false);
    }

    /**
     * Updates tags in a file
     *
     * @param targetDriveFile       : {@link DriveFile}
     * @param tags                  : tags to update.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateTags(DriveFile targetDriveFile,
                                List<String> tags,
                                NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return updateTags(targetDriveFile, tags, false, networkStatusListener);
    }

    /**
     * Updates tags in a file
     *
     * @param targetDriveFile : {@link DriveFile}
     * @param tags            : tags to update
     * @param ignoreConflict  : true - Ignore versioning of the data on the server.false - Does not ignore versioning
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateTags(DriveFile targetDriveFile,
                                List<String> tags, boolean ignoreConflict) throws SamsungCloudException {
        return updateTags(targetDriveFile, tags, ignoreConflict, null);
    }

    /**
     * Updates tags in a file
     *
     * @param targetDriveFile       : {@link DriveFile}
     * @param tags                  : tags to update
     * @param ignoreConflict        : true - Ignore versioning of the data on the server.false - Does not ignore versioning
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateTags(DriveFile targetDriveFile,
                                List<String> tags, boolean ignoreConflict,
                                NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "updateTags(targetDriveFile, " + tags + ", "
                + ignoreConflict + ", " + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForUpdateTags(targetDriveFile, tags, ignoreConflict);
        VerifyParam.checkValidTags(tags);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "UPDATE_DATA";

        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", targetDriveFile.fileId);
        // The version token is sent only when conflicts are not ignored.
        if (ignoreConflict == false) {
            ac.apiParams.put("token", targetDriveFile.token);
        }

        ac.contentParam = new ContentValues();
        // The current name from targetDriveFile is sent along with the tags. targetDriveFile.name
        // must therefore hold the name the file should keep.
        ac.contentParam.put("name", targetDriveFile.name);
        // The given list is sent as a JSON array string and is the full tag set in this request,
        // not an addition to existing tags.
        ac.contentParam.put("tags", JsonUtil.toJsonArray(tags).toString());

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        apiControl.update(ac, l);
        return result.driveFile;
    }

    /**
     * Updates the content and the metadata of a file with a file from local device
     *
     * @param targetDriveFile : {@link DriveFile}
     * @param pathToUpdate    : path to update
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateFile(DriveFile targetDriveFile,
                                String pathToUpdate) throws SamsungCloudException {
        // ignoreConflict defaults to false and no listeners are attached.
        return updateFile(targetDriveFile, pathToUpdate, false, null, null);
    }

    /**
     * Updates the content and the metadata of a file with a file from local device
     *
     * @param targetDriveFile : {@link DriveFile}
     * @param pathToUpdate    : path to update
     * @param ignoreConflict  : true - Ignore versioning of the data on the server.false - Does not ignore versioning
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateFile(DriveFile targetDriveFile,
                                String pathToUpdate,
                                boolean ignoreConflict) throws SamsungCloudException {
        return updateFile(targetDriveFile, pathToUpdate, ignoreConflict, null, null);
    }

    /**
     * Updates the content and the metadata of a file with a file from local device
     *
     * @param targetDriveFile       : {@link DriveFile}
     * @param pathToUpdate          : path to update
     * @param ignoreConflict        : true - Ignore versioning of the data on the server.false - Does not ignore versioning
     * @param progressListener      : {@link ProgressListener}
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateFile(DriveFile targetDriveFile, String pathToUpdate,
                                boolean ignoreConflict,
                                ProgressListener progressListener,
                                NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.d(TAG, "updateFile(targetDriveFile, " + pathToUpdate + ", "
                + ignoreConflict + ", " + progressListener + ", " + networkStatusListener
                + ")");

        // verify parameters
        VerifyParam.checkValidParamForUpdateFile(targetDriveFile, pathToUpdate, ignoreConflict);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "UPDATE_BINARY";

        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", targetDriveFile.fileId);
        // The version token is sent only when conflicts are not ignored.
        if (ignoreConflict == false) {
            ac.apiParams.put("token", targetDriveFile.token);
        }
        ac.contentParam = new ContentValues();
        try {
            File file = new File(pathToUpdate);

            // The new local file is hashed in full and checksummed with this account's token
            // before the request, just as upload does.
            String hash = HashUtil.getFileSHA256(file);
            String checksum = HashUtil.makeChecksum(hash, scontext.getAccountToken());

            // No name or parent is sent with the new content. Only a description of the new local
            // file goes in the body.
            ac.contentParam.put("PATH_TO_UPLOAD", pathToUpdate);
            ac.contentParam.put("hash", hash);
            ac.contentParam.put("checksum", checksum);
            ac.contentParam.put("size", file.length());
            ac.contentParam.put("content_type", FileUtil.getMimeType(pathToUpdate));
            ac.contentParam.put("type", "file");
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.progressListener = progressListener;
        l.networkStatusListener = networkStatusListener;

        apiControl.update(ac, l);
        return result.driveFile;
    }

    /**
     * Updates favorite flag of a drive file
     *
     * @param targetDriveFile : {@link DriveFile}
     * @param favorite        : true/false
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateFavorite(DriveFile targetDriveFile,
                                    boolean favorite) throws SamsungCloudException {
        return updateFavorite(targetDriveFile, favorite, null);
    }

    /**
     * Updates favorite flag of a drive file
     *
     * @param targetDriveFile       : {@link DriveFile}
     * @param favorite              : true/false
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateFavorite(DriveFile targetDriveFile,
                                    boolean favorite,
                                    NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // With ignoreConflict false, targetDriveFile.token is sent and must be set.
        return updateFavorite(targetDriveFile, favorite, false, networkStatusListener);
    }

    /**
     * Updates favorite flag of a drive file
     *
     * @param targetDriveFile : {@link DriveFile}
     * @param favorite        : true/false
     * @param ignoreConflict  : true - Ignore versioning of the data on the server.false - Does not ignore versioning
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateFavorite(DriveFile targetDriveFile, boolean favorite,
                                    boolean ignoreConflict) throws SamsungCloudException {
        return updateFavorite(targetDriveFile, favorite, ignoreConflict, null);
    }

    /**
     * Updates favorite flag of a drive file
     *
     * @param targetDriveFile       : {@link DriveFile}
     * @param favorite              : true/false
     * @param ignoreConflict        : true - Ignore versioning of the data on the server.false - Does not ignore versioning
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return updated DriveFile
     * @throws SamsungCloudException
     */
    public DriveFile updateFavorite(DriveFile targetDriveFile, boolean favorite,
                                    boolean ignoreConflict,
                                    NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "updateFavorite(targetDriveFile, " + favorite + ", "
                + ignoreConflict + ", " + networkStatusListener + ")");

        // verify parameters
        VerifyParam.checkValidParamForUpdateFavorite(targetDriveFile, ignoreConflict);

        final Result result = new Result();

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "UPDATE_DATA";

        ac.apiParams = new ContentValues();
        ac.apiParams.put("fileId", targetDriveFile.fileId);
        // The version token is sent only when conflicts are not ignored.
        if (ignoreConflict == false) {
            ac.apiParams.put("token", targetDriveFile.token);
        }

        ac.contentParam = new ContentValues();
        // The current name from targetDriveFile is sent along with the flag. targetDriveFile.name
        // must therefore hold the name the file should keep.
        ac.contentParam.put("name", targetDriveFile.name);
        // The boolean flag is sent as given, and true and false both update the stored value.
        ac.contentParam.put("favorite", favorite);

        Listeners l = new Listeners();
        l.responseListener = new ResponseListener<DriveFile>() {
            @Override
            public void onResponse(DriveFile response) {
                result.driveFile = response;
            }

            @Override
            public void onError(long errorCode, ContentValues errorContentValues)
                throws SamsungCloudException {
                ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
            }
        };
        l.networkStatusListener = networkStatusListener;

        apiControl.update(ac, l);
        return result.driveFile;
    }

    /**
     * Searches Files or Folders which include a specific name or sub-name
     *
     * @param value : name or part of name to search
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList searchName(String value) throws SamsungCloudException {
        return searchName(value, null);
    }

    /**
     * Searches Files or Folders which include a specific name or sub-name
     *
     * @param value                 : name or part of name to search
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList searchName(String value,
                                    NetworkStatusListener networkStatusListener)
        throws SamsungCloudException {
        LOG.i(TAG, "searchName(" + value + ")");

        // verify parameters
        VerifyParam.checkValidParamForSearchName(value);

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "SEARCH_NAME";

        ac.contentParam = new ContentValues();
        ac.apiParams = new ContentValues();
        // The search value goes in the body. apiParams starts empty and later carries only the
        // paging offset.
        ac.contentParam.put("value", value);

        PageReader<DriveFileList> pageReader = new PageReader<DriveFileList>() {
            @Override
            public DriveFileList read() throws SamsungCloudException {
                final Result ret = new Result();
                // The list is built with this reader so more pages can be fetched through it
                // later. Each read() sends one request.
                ret.driveFileList = new DriveFileList(this);

                Listeners l = new Listeners();
                l.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) {
                        // The returned offset is stored in apiParams, while the search value stays
                        // in contentParam. A later read() sends both again.
                        ac.apiParams.put("nextOffset", response.getNextOffset());
                        ret.driveFileList.addAll(response);
                    }

                    @Override
                    public void onError(long errorCode, ContentValues errorContentValues)
                        throws SamsungCloudException {
                        ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
                    }
                };
                l.networkStatusListener = networkStatusListener;

                apiControl.read(ac, l);
                return ret.driveFileList;
            }
        };

        return pageReader.read();
    }

    /**
     * Searches Files or Folders in a category
     *
     * @param category : category to search.
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList searchCategory(String category) throws SamsungCloudException {
        return searchCategory(category, null);
    }

    /**
     * Searches Files or Folders in a category
     *
     * @param category              : category to search.
     * @param networkStatusListener : {@link NetworkStatusListener}
     * @return {@link DriveFileList}
     * @throws SamsungCloudException
     */
    public DriveFileList searchCategory(String category, NetworkStatusListener networkStatusListener)
        throws SamsungCloudException {
        LOG.i(TAG, "searchCategory(" + category + ")");

        // verify parameters
        VerifyParam.checkValidParamForSearchCategory(category);

        ApiContext ac = new ApiContext();
        ac.scontext = scontext;
        ac.name = "SEARCH_CATEGORY";

        ac.contentParam = new ContentValues();
        ac.apiParams = new ContentValues();
        // The category goes in the body. apiParams starts empty and later carries only the paging
        // offset.
        ac.contentParam.put("value", category);

        PageReader<DriveFileList> pageReader = new PageReader<DriveFileList>() {
            @Override
            public DriveFileList read() throws SamsungCloudException {
                final Result ret = new Result();
                // The list is built with this reader so more pages can be fetched through it
                // later. Each read() sends one request.
                ret.driveFileList = new DriveFileList(this);

                Listeners l = new Listeners();
                l.responseListener = new ResponseListener<DriveFileList>() {
                    @Override
                    public void onResponse(DriveFileList response) {
                        // The returned offset is stored in apiParams, while the category stays in
                        // contentParam. A later read() sends both again.
                        ac.apiParams.put("nextOffset", response.getNextOffset());
                        ret.driveFileList.addAll(response);
                    }

                    @Override
                    public void onError(long errorCode, ContentValues errorContentValues)
                        throws SamsungCloudException {
                        ResponseListener.DEFAULT_RESPONSE_LISTENER.onError(errorCode, errorContentValues);
                    }
                };
                l.networkStatusListener = networkStatusListener;

                apiControl.read(ac, l);
                return ret.driveFileList;
            }
        };

        return pageReader.read();
    }

    /**
     * This holder lets anonymous listeners hand a value back to the enclosing method. Each method
     * uses only the field matching its response type, and the other fields stay null.
     */
    private static class Result {
        DriveFile driveFile;
        DriveFileList driveFileList;
        String url;
    }
}
