/*
 * Runs blob operations scoped to one table. It uploads a file, looks up blob references by record
 * list or by record, hash and column, and downloads a blob to a local path. Every public overload
 * funnels into one full method and passes null for the listeners it omits; the Static variants
 * also pass the type static, while the others pass none. Each full method validates its arguments
 * with VerifyParam and fills an ApiContext with an operation name plus api and content parameters.
 * It then calls apiControl.create or read with a Listeners bundle, and returns whatever the
 * response listener wrote into a per-call Result holder.
 */
package com.samsung.android.sdk.scloud.decorator.data;

import android.content.ContentValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.context.SContext;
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

public final class Files {
    private static final String TAG = Files.class.getSimpleName();
    /**
     * The SContext supplies the account token for upload checksums and is attached to every
     * ApiContext; apiControl executes every request.
     */
    private ApiControl apiControl = null;
    private SContext scontext = null;
    /**
     * tableName is sent as tablename by the upload and by both reference lookups. tableVersion is
     * sent only by the reference lookups, as table_ver.
     */
    private String tableName;
    private int tableVersion;
    /**
     * The type sent by the Static reference variants. No code in this class changes it after
     * construction.
     */
    private String defaultType = "static";

    /**
     * Stores the references without checking them, so a null apiControl fails with a
     * NullPointerException on the first request.
     */
    public Files(SContext scontext, ApiControl apiControl, String tableName, int tableVersion) {
        this.scontext = scontext;
        this.apiControl = apiControl;
        this.tableName = tableName;
        this.tableVersion = tableVersion;
    }

    /**
     * These overloads differ only in which listeners they supply; any listener they omit is passed
     * as null.
     */
    public String uploadFile (String pathToUpload) throws SamsungCloudException {
        return uploadFile(pathToUpload, null, null);
    }

    public String uploadFile (String pathToUpload, ProgressListener progressListener) throws SamsungCloudException {
        return uploadFile(pathToUpload, progressListener, null);
    }

    public String uploadFile (String pathToUpload, NetworkStatusListener networkListener) throws SamsungCloudException {
        return uploadFile(pathToUpload, null, networkListener);
    }

    /**
     * Upload file and return blob_hash
     *
     * @param pathToUpload
     *      Real file path to upload
     * @param progressListener
     *      Callback listener for progress
     * @param networkStatusListener
     *      Callback listener for network status change
     *
     * @return blob_hash
     */
    public String uploadFile(String pathToUpload, ProgressListener progressListener, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "uploadFiles (sourceDriveFile, " + pathToUpload);
        /* Check parameter */
        VerifyParam.checkValidParamForUploadFiles(pathToUpload);
        // A holder is needed because the anonymous listener can capture only effectively final
        // locals, so it writes into this object's fields instead.
        final Result result = new Result();

        /* Prepare api context and run */
        ApiContext apiContext = new ApiContext();
        apiContext.scontext = scontext;
        apiContext.name = "UPLOAD_TOKEN";
        apiContext.contentParam = new ContentValues();
        apiContext.apiParams = new ContentValues();
        apiContext.apiParams.put("tablename", tableName);
        // The path goes into the content parameters together with the file metadata computed
        // below; the table name is the only api parameter.
        apiContext.contentParam.put("PATH_TO_UPLOAD", pathToUpload);

        try {
            File uploadFile = new File(pathToUpload);
            // Hashing runs after validation, so an invalid path never reaches file I/O. The
            // checksum combines the hash with the account token held by scontext at call time, so
            // a token updated in that context applies to the next upload.
            String hash = HashUtil.getFileSHA256(uploadFile);
            String checksum = HashUtil.makeChecksum(hash, scontext.getAccountToken());
            apiContext.contentParam.put("hash", hash);
            apiContext.contentParam.put("checksum", checksum);
            // The size is File.length() in bytes, and content_type comes from FileUtil's MIME
            // lookup on the path.
            apiContext.contentParam.put("size", uploadFile.length());
            apiContext.contentParam.put("content_type", FileUtil.getMimeType(pathToUpload));
        } catch (IOException e) {
            // An IOException from hashing or from building the checksum is wrapped with the
            // IO_EXCEPTION code, and apiControl is never called.
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<ContentValues>() {
            @Override
            public void onResponse(ContentValues contentValues) throws SamsungCloudException {
                // Only the hash field of the response is kept.
                result.hash = contentValues.getAsString("hash");
            }
            @Override
            public void onError(long errorCode, ContentValues respData) throws SamsungCloudException {
                // Errors are handed to the shared default listener, so every operation here
                // reports errors the same way.
                DEFAULT_RESPONSE_LISTENER.onError(errorCode, respData);
            }
        };
        // Caller listeners are passed straight through, null included.
        listeners.progressListener = progressListener;
        listeners.networkStatusListener = networkStatusListener;

        apiControl.create(apiContext, listeners);
        // Returns whatever onResponse stored during create. If onResponse had not run by the time
        // create returned, this is null.
        return result.hash;
    }

    public ReferenceList getReferencesIdList(List<String> records) throws SamsungCloudException {
        return getReferencesIdList(records, null, null, null);
    }

    public ReferenceList getReferencesIdList(List<String> records, ProgressListener progressListener) throws SamsungCloudException {
        return getReferencesIdList(records, null, progressListener, null);
    }

    public ReferenceList getReferencesIdList(List<String> records, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return getReferencesIdList(records, null, null, networkStatusListener);
    }

    public ReferenceList getReferencesIdList(List<String> records, ProgressListener progressListener, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return getReferencesIdList(records, null, progressListener, networkStatusListener);
    }

    /**
     * Same lookup as the overloads above, but with the type parameter set to defaultType.
     */
    public ReferenceList getStaticReferencesIdList(List<String> records) throws SamsungCloudException {
        return getReferencesIdList(records, defaultType, null, null);
    }

    public ReferenceList getStaticReferencesIdList(List<String> records, ProgressListener progressListener) throws SamsungCloudException {
        return getReferencesIdList(records, defaultType, progressListener, null);
    }

    public ReferenceList getStaticReferencesIdList(List<String> records, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return getReferencesIdList(records, defaultType, null, networkStatusListener);
    }

    public ReferenceList getStaticReferencesIdList(List<String> records, ProgressListener progressListener, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return getReferencesIdList(records, defaultType, progressListener, networkStatusListener);
    }

    /**
     * Get information about blob associated with the record.
     *
     * @param records
     *      record IDs to look up
     * @param type
     *      reference type, or null for none
     * @param progressListener
     *      callback listener for progress
     * @param networkStatusListener
     *      callback listener for network status change
     *
     * @return ReferenceList
     *      Reference list
     */
    private ReferenceList getReferencesIdList(List<String> records, String type,
                                    ProgressListener progressListener, NetworkStatusListener networkStatusListener)
            throws SamsungCloudException {
        LOG.i(TAG, "get Reference");

        /* check parameter */
        VerifyParam.checkValidParamForGetReferencesList(records);

        ApiContext apiContext = new ApiContext();
        final Result result = new Result();

        /* Prepare api context and run */
        apiContext.scontext = scontext;
        apiContext.name = "GET_REFERENCES_LIST";
        apiContext.apiParams = new ContentValues();
        apiContext.contentParam = new ContentValues();

        // Each record id is wrapped in its own object inside a records array. For records ["a",
        // "b"] the payload is {"records":[{"record_id":"a"},{"record_id":"b"}]}. The list order is
        // kept, and duplicates are sent as given.
        JsonObject payload = new JsonObject();
        JsonArray recordList = new JsonArray();
        for (String record : records) {
            JsonObject recordObject = new JsonObject();
            recordObject.addProperty("record_id", record);
            recordList.add(recordObject);
        }
        payload.add("records", recordList);

        apiContext.apiParams.put("tablename", tableName);
        apiContext.apiParams.put("table_ver", tableVersion);
        // When type is null the type key is left out entirely rather than sent with an empty
        // value.
        if (type != null){
            apiContext.apiParams.put("type", type);
        }

        // The record list travels as one JSON string under PAYLOAD, while the table name, version
        // and optional type go in the api parameters.
        apiContext.contentParam.put("PAYLOAD", payload.toString());

        Listeners listeners = new Listeners();
        listeners.networkStatusListener = networkStatusListener;
        listeners.progressListener = progressListener;
        listeners.responseListener = new ResponseListener<ReferenceList>() {
            @Override
            public void onResponse(ReferenceList records) throws SamsungCloudException {
                result.referenceList = records;
            }
            @Override
            public void onError(long errorCode, ContentValues respData) throws SamsungCloudException {
                DEFAULT_RESPONSE_LISTENER.onError(errorCode, respData);
            }
        };
        apiControl.read(apiContext, listeners);
        // Null when no response arrives before read returns; an error answer throws instead.
        return result.referenceList;
    }

    public ReferenceList getReferencesSpecificBlobHash(String recordId, String blobHash, String columnName) throws SamsungCloudException {
        return getReferencesSpecificBlobHash(recordId, blobHash, columnName, null, null, null);
    }

    public ReferenceList getReferencesSpecificBlobHash(String recordId, String blobHash, String columnName, ProgressListener progressListener) throws SamsungCloudException {
        return getReferencesSpecificBlobHash(recordId, blobHash, columnName, null, progressListener, null);
    }

    public ReferenceList getReferencesSpecificBlobHash(String recordId, String blobHash, String columnName, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return getReferencesSpecificBlobHash(recordId, blobHash, columnName, null, null, networkStatusListener);
    }

    public ReferenceList getReferencesSpecificBlobHash(String recordId, String blobHash, String columnName, ProgressListener progressListener, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return getReferencesSpecificBlobHash(recordId, blobHash, columnName, null, progressListener, networkStatusListener);
    }

    public ReferenceList getStaticReferencesSpecificBlobHash(String recordId, String blobHash, String columnName) throws SamsungCloudException {
        return getReferencesSpecificBlobHash(recordId, blobHash, columnName, this.defaultType, null, null);
    }

    public ReferenceList getStaticReferencesSpecificBlobHash(String recordId, String blobHash, String columnName, ProgressListener progressListener) throws SamsungCloudException {
        return getReferencesSpecificBlobHash(recordId, blobHash, columnName, this.defaultType, progressListener, null);
    }

    public ReferenceList getStaticReferencesSpecificBlobHash(String recordId, String blobHash, String columnName, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return this.getReferencesSpecificBlobHash(recordId, blobHash, columnName, this.defaultType, null, networkStatusListener);
    }

    public ReferenceList getStaticReferencesSpecificBlobHash(String recordId, String blobHash, String columnName, ProgressListener progressListener, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return this.getReferencesSpecificBlobHash(recordId, blobHash, columnName, this.defaultType, progressListener, networkStatusListener);
    }

    /**
     * Get information about blob associated to a specific column in the record.
     *
     * @param recordId
     *      Unique record ID
     * @param blobHash
     *      blob hash string
     * @param columnName
     *      column name of blob
     * @param type
     *      reference type, or null for none
     * @param progressListener
     *      callback listener for progress
     * @param networkStatusListener
     *      callback listener for network status change
     *
     * @return ReferenceList
     *      Reference list
     */
    private ReferenceList getReferencesSpecificBlobHash(String recordId, String blobHash, String columnName,
                                             String type, ProgressListener progressListener,
                                             NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "get Reference (recordId, " + recordId);

        /* check parameter */
        VerifyParam.checkValidParamForGetReferencesSpecific(recordId, blobHash, columnName);

        ApiContext apiContext = new ApiContext();
        final Result result = new Result();

        /* Prepare api context and run */
        apiContext.scontext = this.scontext;
        apiContext.name = "GET_REFERENCE_SPECIFIC";
        apiContext.apiParams = new ContentValues();
        apiContext.contentParam = new ContentValues();
        apiContext.apiParams.put("tablename", this.tableName);
        apiContext.apiParams.put("table_ver", this.tableVersion);
        if (type != null) {
            apiContext.apiParams.put("type", type);
        }

        // Unlike the list lookup, the three identifiers are sent as separate content values rather
        // than as a JSON payload.
        apiContext.contentParam.put("record_id", recordId);
        apiContext.contentParam.put("blob_hash", blobHash);
        apiContext.contentParam.put("column_name", columnName);
        Listeners listeners = new Listeners();
        listeners.networkStatusListener = networkStatusListener;
        listeners.progressListener = progressListener;
        listeners.responseListener = new ResponseListener<ReferenceList>() {
            @Override
            public void onResponse(ReferenceList records) throws SamsungCloudException {
                result.referenceList = records;
            }

            @Override
            public void onError(long errorCode, ContentValues respData) throws SamsungCloudException {
                DEFAULT_RESPONSE_LISTENER.onError(errorCode, respData);
            }
        };

        this.apiControl.read(apiContext, listeners);
        // Same rule as the list lookup: null if no response had been recorded when read returned.
        return result.referenceList;
    }

    /**
     * These download overloads pass null for any listener they omit.
     */
    public void downloadFile(String pathToDownload, String url, String fileName) throws SamsungCloudException {
        downloadFile(pathToDownload, url, fileName, null, null);
    }

    public void downloadFile(String pathToDownload, String url, String fileName, ProgressListener progressListener) throws SamsungCloudException {
        downloadFile(pathToDownload, url, fileName, progressListener, null);
    }

    public void downloadFile(String pathToDownload, String url, String fileName, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        downloadFile(pathToDownload, url, fileName, null, networkStatusListener);
    }

    /**
     * Download a file from the given url.
     *
     * @param pathToDownload
     *      Real file path to download
     * @param url
     *      Blob url address
     * @param fileName
     *      Name of the downloaded file
     * @param progressListener
     *      Callback listener for progress
     * @param networkStatusListener
     *      Callback listener for network status change
     */
    public void downloadFile(String pathToDownload, String url, String fileName, ProgressListener progressListener, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        LOG.i(TAG, "download a file: path: " + pathToDownload + " url: " + url);
        /* Check parameter */
        VerifyParam.checkValidParamForDownloadFile(pathToDownload, url, fileName);
        /* Prepare api context and run */
        ApiContext apiContext = new ApiContext();
        apiContext.scontext = scontext;
        apiContext.name = "DOWNLOAD_FILE";
        apiContext.contentParam = new ContentValues();
        apiContext.apiParams = new ContentValues();
        // The URL travels as content, while the destination path and file name are api parameters.
        apiContext.contentParam.put("url", url);
        apiContext.apiParams.put("PATH_TO_DOWNLOAD", pathToDownload);
        apiContext.apiParams.put("file_name", fileName);
        Listeners listeners = new Listeners();
        listeners.networkStatusListener = networkStatusListener;
        listeners.progressListener = progressListener;
        // No result is captured: the default listener handles both the response and errors, and
        // the method returns nothing.
        listeners.responseListener = ResponseListener.DEFAULT_RESPONSE_LISTENER;
        apiControl.read(apiContext, listeners);
    }

    /**
     * Written only from the listeners. Each call creates its own instance, so separate calls never
     * read each other's results.
     */
    private static class Result {
        ReferenceList referenceList;
        String hash;
    }

}
