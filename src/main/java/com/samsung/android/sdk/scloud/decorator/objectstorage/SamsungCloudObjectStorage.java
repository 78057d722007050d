package com.samsung.android.sdk.scloud.decorator.objectstorage;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonArray;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.BuildConfig;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ors.ORSApiControlImpl;
import com.samsung.android.sdk.scloud.api.ors.ORSParameterControl;
import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.context.ServiceContext;
import com.samsung.android.sdk.scloud.decorator.AbstractDecorator;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ProgressListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.FileUtil;
import com.samsung.android.sdk.scloud.util.HashUtil;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The ObjectStorage operations including uploading and downloading a file can be applied.
 */
public class SamsungCloudObjectStorage extends AbstractDecorator {
    private static final String TAG = SamsungCloudObjectStorage.class.getSimpleName();
    /**
     * This is the cid of the ApiClient passed to the constructor. upload() sends it as the target
     * cid; link() uses the caller's targetCid instead.
     */
    private String cid = null;       // app cid

    /**
     * Creates the object storage decorator for the cid of the given api client.
     *
     * @param context         Herein, the context is instance of application's context.
     * @param appId           The app ID assigned through registration to use Samsung Cloud services
     * @param appName         The app package name
     * @param countryCode     The country code
     * @param apiClient       Api client data including CID
     */
    public SamsungCloudObjectStorage(Context context, String appId, String appName, String countryCode,
                                     ApiClient apiClient)
            throws SsdkUnsupportedException, SamsungCloudException {
        super(context, appId, appName, countryCode, apiClient);

        LOG.i(TAG, "version : " + BuildConfig.VERSION_NAME);

        // set ServiceContext
        scontext.addServiceContext(apiClient.cid, new ServiceContext(apiClient.cid, DEFAULT_REQUEST_TIMEOUT));

        // The API control is named after the same cid that keys the ServiceContext registered just
        // above.
        this.apiControl = new ORSApiControlImpl();
        apiControl.setServiceName(apiClient.cid);
        this.cid = apiClient.cid;
    }

    /**
     * Gets information of file.
     *
     * @param folderPath of a file.
     * @param fileName   of a file.
     */
    public ObjectStorageFile getFileInfo(String folderPath, String fileName) throws SamsungCloudException {
        return getFileInfo(folderPath, fileName, null);
    }

    /**
     * Gets information of file.
     *
     * @param folderPath of a file.
     * @param fileName   of a file.
     * @param listener   for getting network status.
     */
    public ObjectStorageFile getFileInfo(String folderPath, String fileName,
                                         NetworkStatusListener listener) throws SamsungCloudException {
        // The path is validated before any request is built, so an invalid name throws 999000021
        // without a network call.
        String serverId = getValidFilePath(folderPath, fileName);

        ApiContext readApiContext = new ApiContext();
        readApiContext.scontext = this.scontext;
        readApiContext.name = "LIST";
        readApiContext.apiParams = new ContentValues();
        ORSParameterControl.setServerId(readApiContext.apiParams, serverId);

        // make listener
        final Result result = new Result();
        Listeners listListener = new Listeners();
        listListener.responseListener = new ResponseListener<ObjectStorageFile>() {
            @Override
            public void onResponse(ObjectStorageFile item) throws SamsungCloudException {
                // Each getter throws if the server item lacks that field, and that exception comes
                // out of onResponse.
                result.objectStorageFile = new ObjectStorageFile(item.getSize(), item.getExpiryTime(),
                        item.getContentType());
            }

            @Override
            public void onError(long errorCode, ContentValues errorMessage) throws SamsungCloudException {

            }
        };
        listListener.networkStatusListener = listener;

        // call read api
        apiControl.read(readApiContext, listListener);
        // This is whatever the listener stored by the time read() returns. It is null if
        // onResponse was not called.
        return result.objectStorageFile;
    }

    /**
     * Uploads a file.
     *
     * @param localFilePathToUpload of a file.
     * @param fileName              of a file.
     */
    public ObjectStorageFile upload(String localFilePathToUpload,
                                    String fileName) throws SamsungCloudException {
        return upload(localFilePathToUpload, null, fileName, null, null);
    }

    /**
     * Uploads a file.
     *
     * @param localFilePathToUpload of a file.
     * @param folderPath            of a file.
     * @param fileName              of a file.
     */
    public ObjectStorageFile upload(String localFilePathToUpload, String folderPath,
                                    String fileName) throws SamsungCloudException {
        return upload(localFilePathToUpload, folderPath, fileName, null, null);
    }

    /**
     * Uploads a file.
     *
     * @param localFilePathToUpload of a file.
     * @param folderPath            of a file.
     * @param fileName              of a file.
     * @param progressListener      for upload progress.
     * @param listener              for getting network status.
     */
    public ObjectStorageFile upload(String localFilePathToUpload, String folderPath,
                                    String fileName, NetworkStatusListener listener,
                                    ProgressListener progressListener) throws SamsungCloudException {
        // The local file is checked before the server path, so a missing or empty local file is
        // reported before a bad fileName.
        VerifyObjectStorage.checkUploadParameter(localFilePathToUpload);
        String serverId = getValidFilePath(folderPath, fileName);

        ApiContext createApiContext = new ApiContext();
        createApiContext.scontext = this.scontext;
        createApiContext.name = "UPLOAD_TOKEN";
        createApiContext.apiParams = new ContentValues();
        ORSParameterControl.setServerId(createApiContext.apiParams, serverId);
        // The upload is published and targeted at this instance's own cid.
        ORSParameterControl.setPublish(createApiContext.apiParams, Boolean.TRUE.toString());
        ORSParameterControl.setTargetCid(createApiContext.apiParams, cid);

        // create content param of create item
        createApiContext.contentParam = new ContentValues();
        try {
            File toUploadFile = new File(localFilePathToUpload);
            String hash = HashUtil.getFileSHA256(toUploadFile);
            // The checksum combines the content hash with the current account token, so it is tied
            // to the signed-in account.
            String checksum = HashUtil.makeChecksum(hash, scontext.getAccountToken());

            createApiContext.contentParam.put("PATH_TO_UPLOAD", localFilePathToUpload);
            createApiContext.contentParam.put("hash", hash);
            createApiContext.contentParam.put("checksum", checksum);
            // The size is taken from the file on disk when the upload starts.
            createApiContext.contentParam.put("size", toUploadFile.length());
            createApiContext.contentParam.put("content_type", FileUtil.getMimeType(localFilePathToUpload));
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }

        // make listener
        final Result result = new Result();
        Listeners uploadListener = new Listeners();
        uploadListener.responseListener = new ResponseListener<ObjectStorageFile>() {
            @Override
            public void onResponse(ObjectStorageFile item) throws SamsungCloudException {
                // Only the expiry and public URL are kept. getPublicUrl() throws 999000026 if the
                // server item carries no URL.
                result.objectStorageFile = new ObjectStorageFile(item.getExpiryTime(), item.getPublicUrl());
            }

            @Override
            public void onError(long errorCode, ContentValues errorMessage) throws SamsungCloudException {

            }
        };
        uploadListener.networkStatusListener = listener;
        uploadListener.progressListener = progressListener;

        // call create api
        apiControl.create(createApiContext, uploadListener);
        return result.objectStorageFile;
    }

    /**
     * Builds the server path from an optional folder and a required bare file name. For example,
     * folder "/a/b" or "a/b/" with file "c.txt" gives "a/b/c.txt", and a null or empty folder
     * gives just "c.txt".
     */
    private String getValidFilePath(String folderPath, String fileName) throws SamsungCloudException {
        if (fileName == null || fileName.isEmpty())
            throw new SamsungCloudException("FileName is invalid", SamsungCloudException.Code.INVALID_VALUE);

        // The file name must be a single segment; folders go in folderPath.
        if (fileName.contains("/"))
            throw new SamsungCloudException("FileName has file separator", SamsungCloudException.Code.INVALID_VALUE);

        String serverId = fileName;

        if (folderPath != null && !folderPath.isEmpty()) {
            // Because "//" is rejected, at most one leading separator can exist, so removing the
            // first one leaves no leading separator.
            if (folderPath.contains("//"))
                throw new SamsungCloudException("FolderPath has double file separator", SamsungCloudException.Code.INVALID_VALUE);

            // replaceFirst takes a regular expression. File.separator is "/" on Android and
            // matches itself literally.
            if (folderPath.startsWith(File.separator))
                folderPath = folderPath.replaceFirst(File.separator, "");
            // A trailing separator is added so the folder and file name join into one path.
            if (!folderPath.endsWith(File.separator))
                folderPath = folderPath + File.separator;

            serverId = folderPath + fileName;
        }

        return serverId;
    }

    /**
     * Downloads a file.
     *
     * @param localFilePathToDownload of a file.
     * @param fileName                of a file.
     */
    public void download(String localFilePathToDownload, String fileName) throws SamsungCloudException {
        download(localFilePathToDownload, null, fileName, null, null);
    }

    /**
     * Downloads a file.
     *
     * @param localFilePathToDownload of a file.
     * @param folderPath              of a file.
     * @param fileName                of a file.
     */
    public void download(String localFilePathToDownload, String folderPath,
                         String fileName) throws SamsungCloudException {
        download(localFilePathToDownload, folderPath, fileName, null, null);
    }

    /**
     * Downloads a file.
     *
     * @param localFilePathToDownload of a file.
     * @param folderPath              of a file.
     * @param fileName                of a file.
     * @param progressListener        for download progress.
     * @param listener                for getting network status.
     */
    public void download(String localFilePathToDownload, String folderPath,
                         String fileName, NetworkStatusListener listener,
                         ProgressListener progressListener) throws SamsungCloudException {
        VerifyObjectStorage.checkDownloadParameter(localFilePathToDownload);
        String serverId = getValidFilePath(folderPath, fileName);

        ApiContext downloadApiContext = new ApiContext();
        downloadApiContext.scontext = this.scontext;
        downloadApiContext.name = "DOWNLOAD";
        downloadApiContext.apiParams = new ContentValues();
        ORSParameterControl.setServerId(downloadApiContext.apiParams, serverId);

        // create content param with the local download path
        downloadApiContext.contentParam = new ContentValues();
        // The local destination path goes in the content params, while the server path goes in the
        // api params.
        ORSParameterControl.setSyncFilePath(downloadApiContext.contentParam, localFilePathToDownload);

        // make listener
        Listeners downloadListener = new Listeners();
        downloadListener.responseListener = new ResponseListener() {
            @Override
            public void onResponse(Object item) throws SamsungCloudException {

            }

            @Override
            public void onError(long errorCode, ContentValues errorMessage) throws SamsungCloudException {

            }
        };
        downloadListener.networkStatusListener = listener;
        downloadListener.progressListener = progressListener;

        // call read api
        apiControl.read(downloadApiContext, downloadListener);
    }

    /**
     * Deletes a file.
     *
     * @param fileName of a file.
     */
    public void delete(String fileName) throws SamsungCloudException {
        delete(null, fileName, null);
    }

    /**
     * Deletes a file.
     *
     * @param folderPath of a file.
     * @param fileName   of a file.
     */
    public void delete(String folderPath, String fileName) throws SamsungCloudException {
        delete(folderPath, fileName, null);
    }

    /**
     * Deletes a file.
     *
     * @param folderPath of a file.
     * @param fileName   of a file.
     * @param listener   for getting network status.
     */
    public void delete(String folderPath, String fileName, NetworkStatusListener listener)
            throws SamsungCloudException {
        String serverId = getValidFilePath(folderPath, fileName);

        ApiContext deleteApiContext = new ApiContext();
        deleteApiContext.scontext = this.scontext;
        deleteApiContext.name = "DELETE";
        deleteApiContext.apiParams = new ContentValues();
        ORSParameterControl.setServerId(deleteApiContext.apiParams, serverId);

        // make listener
        Listeners deleteListener = new Listeners();
        deleteListener.responseListener = new ResponseListener() {
            @Override
            public void onResponse(Object item) throws SamsungCloudException {

            }

            @Override
            public void onError(long errorCode, ContentValues errorMessage) throws SamsungCloudException {

            }
        };
        deleteListener.networkStatusListener = listener;

        // call delete api
        apiControl.delete(deleteApiContext, deleteListener);
    }

    /**
     * Gets a public token of a file.
     *
     * @param folderPath of a file.
     * @param fileName   of a file.
     */
    public ObjectStorageFile getToken(String folderPath, String fileName) throws SamsungCloudException {
        return getToken(folderPath, fileName, null);
    }

    /**
     * Gets a public token of a file.
     *
     * @param folderPath of a file.
     * @param fileName   of a file.
     * @param listener   for getting network status.
     */
    public ObjectStorageFile getToken(String folderPath, String fileName,
                                      NetworkStatusListener listener) throws SamsungCloudException {
        // Unlike the other calls, this path keeps a leading separator. For example, folder "a"
        // with file "c.txt" gives "/a/c.txt".
        String serverId = File.separator + getValidFilePath(folderPath, fileName);

        ApiContext getPublicTokensApiContext = new ApiContext();
        getPublicTokensApiContext.scontext = this.scontext;
        getPublicTokensApiContext.name = "GET_TOKENS";
        // No api params are set here. The path is sent as a one-element JSON array, e.g.
        // ["/a/c.txt"].
        getPublicTokensApiContext.contentParam = new ContentValues();
        JsonArray filePathArray = new JsonArray();
        filePathArray.add(serverId);
        getPublicTokensApiContext.contentParam.put("file_paths", filePathArray.toString());

        // make listener
        final Result result = new Result();
        Listeners getPublicTokensListener = new Listeners();
        getPublicTokensListener.responseListener = new ResponseListener<List<PublicToken>>() {
            @Override
            public void onResponse(List<PublicToken> item) throws SamsungCloudException {
                // Each token overwrites the previous one, so the last token in the list is
                // returned. An empty list leaves the result null.
                for (PublicToken token : item) {
                    result.objectStorageFile = new ObjectStorageFile(token.expiry_time, token.public_url);
                }
            }

            @Override
            public void onError(long errorCode, ContentValues errorMessage) throws SamsungCloudException {

            }
        };
        getPublicTokensListener.networkStatusListener = listener;

        // call api
        apiControl.read(getPublicTokensApiContext, getPublicTokensListener);
        return result.objectStorageFile;
    }

    /**
     * links a file.
     *
     * @param folderPath of a file.
     * @param fileName   of a file.
     * @param linkFile   for linking file information.
     */
    public ObjectStorageFile link(String folderPath, String fileName, LinkFile linkFile)
            throws SamsungCloudException {
        return link(folderPath, fileName, linkFile, null);
    }

    /**
     * links a file.
     *
     * @param folderPath of a file.
     * @param fileName   of a file.
     * @param linkFile   for linking file information.
     * @param listener   for getting network status.
     */
    public ObjectStorageFile link(String folderPath, String fileName, LinkFile linkFile,
                                  NetworkStatusListener listener) throws SamsungCloudException {
        // The link parameters are checked before the server path, so a bad LinkFile is reported
        // first.
        VerifyObjectStorage.checkLinkParameter(linkFile);
        String serverId = getValidFilePath(folderPath, fileName);

        ApiContext publishApiContext = new ApiContext();
        publishApiContext.scontext = this.scontext;
        publishApiContext.name = "LINK";
        publishApiContext.apiParams = new ContentValues();
        ORSParameterControl.setServerId(publishApiContext.apiParams, serverId);
        ORSParameterControl.setPublish(publishApiContext.apiParams, Boolean.TRUE.toString());
        // The target cid comes from the LinkFile, not from this instance's cid.
        ORSParameterControl.setTargetCid(publishApiContext.apiParams, linkFile.targetCid);

        // create content param of create item
        publishApiContext.contentParam = new ContentValues();
        // Size, checksum and hash come from the caller as given. No local file is read or hashed
        // here.
        publishApiContext.contentParam.put("size", linkFile.size);
        publishApiContext.contentParam.put("checksum", linkFile.checksum);
        publishApiContext.contentParam.put("hash", linkFile.hash);
        publishApiContext.contentParam.put("content_type", linkFile.contentType);

        // make listener
        final Result result = new Result();
        Listeners linkListener = new Listeners();
        linkListener.responseListener = new ResponseListener<ObjectStorageFile>() {
            @Override
            public void onResponse(ObjectStorageFile item) throws SamsungCloudException {
                result.objectStorageFile = new ObjectStorageFile(item.getExpiryTime(), item.getPublicUrl());
            }

            @Override
            public void onError(long errorCode, ContentValues errorMessage) throws SamsungCloudException {

            }
        };
        linkListener.networkStatusListener = listener;

        // call create api
        apiControl.create(publishApiContext, linkListener);
        return result.objectStorageFile;
    }

    /**
     * This holder carries the listener's result back to the calling method.
     */
    private static class Result {
        ObjectStorageFile objectStorageFile;
    }
}
