package com.samsung.android.sdk.scloud.decorator.data;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.BuildConfig;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.data.DataApiControlImpl;
import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.context.ServiceContext;
import com.samsung.android.sdk.scloud.decorator.AbstractDecorator;
import com.samsung.android.sdk.scloud.decorator.PageReader;
import com.samsung.android.sdk.scloud.decorator.data.listener.ErrorListener;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.NetworkStatusListener;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.util.JsonUtil;
import com.samsung.android.sdk.scloud.util.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Samsung Cloud Sync API is used for storing data in table structure format.<br>
 *  <p>
 *   The data is saved in the format of a record. A table contains records.<br>
 *   Records can be uploaded, listed, downloaded and deleted.
 *  </p>
 */

public class SamsungCloudCommonSync extends AbstractDecorator {
    private static final String TAG = SamsungCloudCommonSync.class.getSimpleName();
    private static final String SERVICE_NAME = "commonSync";
    /**
     * Placeholder table name and timestamp column. The static initializeTables methods pass it
     * only so the builder's non-empty checks succeed.
     */
    private static final String ARBITRARY = "arbitrary";

    private String tableName;
    private int tableVersion;
    private String timestampColumnName;

    /**
     * Created in the constructor with the same service context and api control as this object, so
     * file calls share its service name and table.
     */
    public Files files;

    /**
     * The builder for {@link SamsungCloudCommonSync}<br>
     * The fields <b>tableName</b>, <b>tableVersion</b>, <b>timestampColumnName</b> are required before {@link #build()} method call.<br>
     *
     * @see SamsungCloudCommonSync
     */
    public static class CommonSyncBuilder {
        private Context context;
        private String appId;
        private String appName;
        private String countryCode;
        private ApiClient apiClient;
        private String tableName;
        /**
         * Stays 0 unless tableVersion() is called, and build() rejects 0, so a version must always
         * be set.
         */
        private int tableVersion;
        private String timestampColumnName;

        /**
         * <p>
         *     CommonSyncBuilder is constructed by this constructor.<br>
         * </p>
         *
         * @param context         the application context
         * @param appId           the app id assigned by the Samsung Cloud
         * @param appName         the name of the application
         * @param countryCode     user country name
         * @param apiClient       the api client token provided by the SamsungCloudClient
         */
        public CommonSyncBuilder(Context context, String appId, String appName, String countryCode, ApiClient apiClient) {
            this.context = context;
            this.appId = appId;
            this.appName = appName;
            this.countryCode = countryCode;
            this.apiClient = apiClient;
        }

        /**
         * Used when constructing a CommonSyncBuilder to set the table name of the table
         *
         * @param tableName       the table name of the table
         *
         * @return CommonSyncBuilder
         */
        public CommonSyncBuilder tableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        /**
         * Used when constructing a CommonSyncBuilder to set the table version of the table
         *
         * @param tableVersion    the table version of the table
         *
         * @return CommonSyncBuilder
         */
        public CommonSyncBuilder tableVersion(int tableVersion) {
            this.tableVersion = tableVersion;
            return this;
        }

        /**
         * Used when constructing a CommonSyncBuilder to set the column name of timestamp associated with the table
         *
         * @param timestampColumnName       the timestamp column name of the table
         *
         * @return CommonSyncBuilder
         */
        public CommonSyncBuilder timestampColumnName(String timestampColumnName) {
            this.timestampColumnName = timestampColumnName;
            return this;
        }

        /**
         * @exception SamsungCloudException  this exception is thrown when tableName, tableVersion or timestampColumnName is invalid value<br>
         *                                   an invalid value means null or empty(tableName, timestampColumnName), less than 1(tableVersion)<br>
         *
         * @return The instance of SamsungCloudCommonSync class, or null if the sdk is not supported
         */
        public SamsungCloudCommonSync build() throws SamsungCloudException {
            SamsungCloudCommonSync commonSync = null;
            try {
                // Validation runs before construction, so an invalid field throws
                // SamsungCloudException and no instance is made. SsdkUnsupportedException is
                // caught below, and build() returns null in that case.
                VerifyParam.checkValidParamForBuilder(tableName, tableVersion, timestampColumnName);
                commonSync = new SamsungCloudCommonSync(this.context, this.appId, this.appName, this.countryCode, this.apiClient, this);
            } catch (SsdkUnsupportedException e) {
                e.printStackTrace();
            }
            return commonSync;
        }
    }

    /**
     * Mutable holder for values set inside anonymous listeners, since the captured local itself
     * must stay effectively final.
     */
    private static class Result {
        Records records;
        FailRecordList failRecords;
        long serverInitializedTime;
    }

    /**
     * Copies the already validated builder fields and registers this decorator's service before
     * the api control is used.
     */
    private SamsungCloudCommonSync(Context context, String appId, String appName, String countryCode, ApiClient apiClient, CommonSyncBuilder builder) throws SsdkUnsupportedException, SamsungCloudException  {
        super(context, appId, appName, countryCode, apiClient);

        LOG.i(TAG, "version : " + BuildConfig.VERSION_NAME);
        this.tableName = builder.tableName;
        this.tableVersion = builder.tableVersion;
        this.timestampColumnName = builder.timestampColumnName;

        // Registered under SERVICE_NAME, the same name given to the api control two lines below;
        // the two must match.
        this.scontext.addServiceContext(SERVICE_NAME, new ServiceContext(DEFAULT_REQUEST_TIMEOUT));
        this.apiControl = new DataApiControlImpl();
        this.apiControl.setServiceName(SERVICE_NAME);

        // Must come after apiControl is assigned, since Files receives the reference held at this
        // point.
        files = new Files(scontext, apiControl, tableName, tableVersion);
    }

    /**
     * This method initializes the given tables on the server.<br>
     *
     * @param      context          the context
     * @param      appId            the app id assigned by the Samsung Cloud
     * @param      appName          the name of the application
     * @param      countryCode      user country name
     * @param      apiClient        the api client token provided by the SamsungCloudClient
     * @param      tableInfo        the names of the tables to be initialized
     *
     * @return timestamp returned by the server for the initialization.
     * @exception SsdkUnsupportedException this exception is thrown when CommonSync is not supporting the current version of sdk
     * @exception SamsungCloudException    this exception is thrown when tableInfo is null or empty<br>
     *
     * @see CommonSyncBuilder
     */
    public static long initializeTables(Context context,
                                        String appId,
                                        String appName,
                                        String countryCode,
                                        ApiClient apiClient,
                                        List<String> tableInfo) throws SsdkUnsupportedException, SamsungCloudException {
        // The table fields are placeholders the builder checks would accept; version 1 is the
        // smallest value accepted. Only the tableInfo list reaches the request. The constructor
        // is called rather than build(), so an unsupported sdk throws instead of giving null.
        SamsungCloudCommonSync commonSync = new SamsungCloudCommonSync(context, appId, appName, countryCode, apiClient,
                new CommonSyncBuilder(context, appId, appName, countryCode, apiClient)
                .tableName(ARBITRARY)
                .tableVersion(1)
                .timestampColumnName(ARBITRARY));
        return commonSync.initializeTables(tableInfo);
    }

    public static long initializeTables(Context context,
                                        String appId,
                                        String appName,
                                        String countryCode,
                                        ApiClient apiClient,
                                        List<String> tableInfo, NetworkStatusListener networkStatusListener) throws SsdkUnsupportedException, SamsungCloudException {
        SamsungCloudCommonSync commonSync = new SamsungCloudCommonSync(context, appId, appName, countryCode, apiClient,
                new CommonSyncBuilder(context, appId, appName, countryCode, apiClient)
                .tableName(ARBITRARY)
                .tableVersion(1)
                .timestampColumnName(ARBITRARY));
        return commonSync.initializeTables(tableInfo, networkStatusListener);
    }


    /**
     * Same as the two-argument form with no network status listener.
     */
    public long initializeTables(List<String> tableNameList) throws SamsungCloudException {
        return initializeTables(tableNameList, null);
    }

    /**
     * This method initializes the given tables on the server.<br>
     *
     * @param      tableNameList            the names of the tables to be initialized
     * @param      networkStatusListener    NetworkStatusListener
     *
     * @return timestamp returned by the server for the initialization.
     * @exception SamsungCloudException    this exception is thrown when tableNameList is null or empty<br>
     *
     * @see CommonSyncBuilder
     */
    public long initializeTables(List<String> tableNameList, NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // Rejects a null or empty list before any request is built, with the same error code as
        // the parameter checks.
        if (tableNameList == null || tableNameList.isEmpty()) {
            throw new SamsungCloudException("The tableInfo is null or empty.", SamsungCloudException.Code.INVALID_VALUE);
        }
        ApiContext apiContext = new ApiContext();
        final Result result = new Result();
        JsonArray tableInfoArray = JsonUtil.toJsonArray(tableNameList);

        apiContext.scontext = this.scontext;
        apiContext.name = "INITIALIZE_TABLE";
        apiContext.contentParam = new ContentValues();
        // The names are sent as one JSON array string, for example ["memo","tag"] for a two-entry
        // list.
        apiContext.contentParam.put("PAYLOAD", tableInfoArray.toString());

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<Long>() {
            @Override
            public void onResponse(Long response) throws SamsungCloudException {
                if (LOG.isLogEnabled()) {
                    LOG.d(TAG, "Initialized Time : " + response);
                }
                // A long field, so 0 is returned if onResponse does not run during the delete
                // call.
                result.serverInitializedTime = response;
            }

            @Override
            public void onError(long errorCode, ContentValues values) throws SamsungCloudException {
            }
        };
        listeners.networkStatusListener = networkStatusListener;
        // Sent through the delete operation of the api control, under the name INITIALIZE_TABLE.
        this.apiControl.delete(apiContext, listeners);
        // Read right after the call returns, so the value is present only if the response listener
        // ran within that call.
        return result.serverInitializedTime;
    }


    /**
     * <p>
     * This method is used to get the record ids of the target table.<br>
     * </p>
     *
     * @param      responseClass   the class of downloaded object to be set.
     * @param      networkStatusListener the network Listener for responding according to the status of the network
     *
     * @return     {@link Records}
     *
     * @exception  SamsungCloudException
     */
    public Records getRecordIds(final Class responseClass, final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // Passes the smallest changedAfter value that checkValidParamForGetIds accepts.
        return getRecordIds(responseClass, 1000000000000L, networkStatusListener);
    }

    /**
     * <p>
     * This method is used to get the record ids of the target table changed after the given time.<br>
     * </p>
     *
     * @param      responseClass   the class of downloaded object to be set.
     * @param      changedAfter the time to get a server changes timestamp<br>
     *                          if this is less than 1000000000000L, an exception is thrown.<br>
     * @param      networkStatusListener the network Listener for responding according to the status of the network
     *
     * @return     {@link Records}
     *
     * @exception  SamsungCloudException
     */
    public Records getRecordIds(final Class responseClass, final long changedAfter, final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // Defaults includeOwnChanges to true.
        return getRecordIds(responseClass, changedAfter, true, networkStatusListener);
    }

    /**
     * <p>
     * This method is used to get the record ids of the target table changed after the given time.<br>
     * </p>
     *
     * @param      responseClass   the class of downloaded object to be set.
     * @param      changedAfter the time to get a server changes timestamp<br>
     *                          if this is less than 1000000000000L, an exception is thrown.<br>
     * @param      includeOwnChanges if true, the device's own record changes are included
     * @param      networkStatusListener the network Listener for responding according to the status of the network
     *
     * @return     {@link Records}
     *
     * @exception  SamsungCloudException
     */
    public Records getRecordIds(final Class responseClass, final long changedAfter, final boolean includeOwnChanges, final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // Defaults includeDeletedItems to true.
        return getRecordIds(responseClass, true, changedAfter, includeOwnChanges, networkStatusListener);
    }

    /**
     * <p>
     * This method is used to get the record ids of the target table changed after the given time.<br>
     * </p>
     *
     * @param      responseClass   the class of downloaded object to be set.
     * @param      includeDeletedItems if true, deleted items are included
     * @param      changedAfter the time to get a server changes timestamp<br>
     *                          if this is less than 1000000000000L, an exception is thrown.<br>
     * @param      includeOwnChanges if true, the device's own record changes are included
     * @param      networkStatusListener the network Listener for responding according to the status of the network
     *
     * @return     {@link Records}
     *
     * @exception  SamsungCloudException
     */
    public Records getRecordIds(final Class responseClass, final boolean includeDeletedItems, final long changedAfter, final boolean includeOwnChanges, final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        ApiContext apiContext = new ApiContext();
        final Result result = new Result();

        // Checked before any request parameter is built; a null class or a changedAfter below the
        // accepted minimum throws here.
        VerifyParam.checkValidParamForGetIds(responseClass, changedAfter);

        apiContext.scontext = this.scontext;
        apiContext.name = "LIST_FOR_DECORATOR";
        ContentValues contentValue = new ContentValues();
        contentValue.put("tablename", tableName);
        contentValue.put("table_ver", tableVersion);
        contentValue.put("modifyTime", timestampColumnName);
        contentValue.put("changed_after", changedAfter);
        contentValue.put("include_deleted_items", includeDeletedItems);
        contentValue.put("include_own_changes", includeOwnChanges);
        apiContext.apiParams = contentValue;

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject value) throws SamsungCloudException {
                // Builds the records from the JSON response, using responseClass for the
                // downloaded objects.
                result.records = new Records(scontext.getContext(), value, responseClass);
            }
            @Override
            public void onError(long errorCode, ContentValues values) throws SamsungCloudException {
            }
        };
        listeners.networkStatusListener = networkStatusListener;
        this.apiControl.read(apiContext, listeners);
        // Null unless onResponse ran during read().
        return result.records;
    }


    /**
     * <p>
     * This method is used to get all record ids of the table without paging.<br>
     * </p>
     *
     * @param      responseClass   The class of downloaded object to be set.
     *
     * @return     {@link Records}
     *
     * @exception  SamsungCloudException
     */
    public Records getRecordIdsWithoutPaging(final Class responseClass, final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        // Passes the smallest changedAfter value the check accepts.
        return getRecordIdsWithoutPaging(responseClass, 1000000000000L, networkStatusListener);
    }

    /**
     * <p>
     * This method is used to get all record ids of the table changed after the given time, without paging.<br>
     * </p>
     *
     * @param      responseClass   the class of downloaded object to be set.
     * @param      changedAfter the time to get a server changes timestamp<br>
     *                          if this is less than 1000000000000L, an exception is thrown.<br>
     *
     * @return     {@link Records}
     *
     * @exception  SamsungCloudException
     */
    public Records getRecordIdsWithoutPaging(final Class responseClass, final long changedAfter, final NetworkStatusListener networkStatusListener) throws SamsungCloudException{
        ApiContext apiContext = new ApiContext();
        VerifyParam.checkValidParamForGetIds(responseClass, changedAfter);

        apiContext.scontext = this.scontext;
        apiContext.name = "LIST_WITHOUT_PAGING";
        apiContext.apiParams = new ContentValues();
        apiContext.apiParams.put("tablename", tableName);
        apiContext.apiParams.put("changed_after", changedAfter);
        apiContext.apiParams.put("table_ver", tableVersion);
        apiContext.apiParams.put("modifyTime", timestampColumnName);
        // Deleted items and own changes are always included here; unlike getRecordIds, these flags
        // are not exposed.
        apiContext.apiParams.put("include_deleted_items", true);
        apiContext.apiParams.put("include_own_changes", true);
        // This reader reuses and changes the single apiContext, so each read() continues from the
        // offset left by the previous page.
        PageReader<Records> reader = new PageReader<Records>() {
            @Override
            public Records read() throws SamsungCloudException {
                final Result result = new Result();
                // The Records object holds this reader.
                result.records = new Records(this);

                Listeners listeners = new Listeners();
                listeners.responseListener = new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject value) throws SamsungCloudException {
                        // Fills the existing Records object in place rather than replacing it, so
                        // the returned reference stays valid.
                        result.records.set(scontext.getContext(), value, responseClass);
                        // prepare the context for reading the next page
                        apiContext.name = "LIST_WITHOUT_PAGING";
                        // Stores the next offset in the shared params. The following read()
                        // requests the page after this one, not the first page again.
                        apiContext.apiParams.put("offset", result.records.getNextOffset());
                    }
                    @Override
                    public void onError(long errorCode, ContentValues values) throws SamsungCloudException {
                    }
                };
                listeners.networkStatusListener = networkStatusListener;
                apiControl.read(apiContext, listeners);

                return result.records;
            }
        };

        // Only the first page is fetched here.
        return reader.read();
    }

    /**
     * <p>
     * This method is used to delete records of the target table.<br>
     * </p>
     *
     * @param      deleteList   a collection of record IDs and the timestamp(last modified time) when record was lastly updated
     *
     * @return     list of failed record keys if some or all are deleted incorrectly
     *
     * @exception  SamsungCloudException
     *
     * @see        VerifyParam#checkValidParamForDelete(Map)
     */
    public List<String> delete(final Map<String, Long> deleteList) throws SamsungCloudException {
        return delete(deleteList, null);
    }

    /**
     * <p>
     * This method is used to delete records of the target table.<br>
     * </p>
     *
     * @param      deleteList   a collection of record IDs and the timestamp(last modified time) when record was lastly updated
     * @param      networkStatusListener the network Listener for responding according to the status of the network
     *
     * @return     list of failed record keys if some or all are deleted incorrectly
     *
     * @exception  SamsungCloudException
     *
     * @see        VerifyParam#checkValidParamForDelete(Map)
     */
    public List<String> delete(final Map<String, Long> deleteList, final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return delete(deleteList, null, networkStatusListener);
    }


    /**
     * <p>
     * This method is used to delete records of the target table.<br>
     * </p>
     *
     * @param      deleteList   a collection of record IDs and the timestamp(last modified time) when record was lastly updated
     * @param      errorListener         receives the list of records that failed to be deleted
     * @param      networkStatusListener the network Listener for responding according to the status of the network
     *
     * @return     list of failed record keys if some or all are deleted incorrectly
     *
     * @exception  SamsungCloudException
     *
     * @see        VerifyParam#checkValidParamForDelete(Map)
     */
    public List<String> delete(final Map<String, Long> deleteList, final ErrorListener errorListener, final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        ApiContext apiContext = new ApiContext();
        final List<String> result = new ArrayList<>();

        // Throws on a null or empty map before any request is built.
        VerifyParam.checkValidParamForDelete(deleteList);
        apiContext.scontext = this.scontext;
        apiContext.name = "DELETE";
        ContentValues contentValue = new ContentValues();
        contentValue.put("tablename", tableName);
        contentValue.put("table_ver", tableVersion);
        contentValue.put("modifyTime", timestampColumnName);
        apiContext.apiParams = contentValue;

        // Keyed by record id. Each entry carries that record's serverId and the last modified
        // timestamp given by the caller.
        Map<String, ContentValues> contentParams = new HashMap<>();
        for(Map.Entry<String, Long> entry: deleteList.entrySet()){
            String recordId = entry.getKey();
            ContentValues recordValues = new ContentValues();
            recordValues.put("serverId", recordId);
            recordValues.put("timeStamp", entry.getValue());
            contentParams.put(recordId, recordValues);
        }
        apiContext.contentParams = contentParams;

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject value) throws SamsungCloudException {
                // errorListener receives the full fail list before the record ids are copied into
                // the returned list.
                FailRecordList failRecordList = new FailRecordList(value);
                if(errorListener != null){
                    errorListener.onError(failRecordList);
                }
                for (FailRecord entry : failRecordList.failRecordList) {
                    result.add(entry.record_id);
                }
            }
            @Override
            public void onError(long errorCode, ContentValues values) throws SamsungCloudException {
            }
        };
        listeners.networkStatusListener = networkStatusListener;

        this.apiControl.delete(apiContext, listeners);
        // Empty when the server reports no failures, and also when onResponse does not run.
        return result;
    }




    /**
     * Same as upload, except that partial_update is sent as true.
     */
    public FailRecordList partialUpload(final Items uploadItems) throws SamsungCloudException{
        return upload(uploadItems, true, null);
    }


    public FailRecordList partialUpload(final Items uploadItems, final NetworkStatusListener networkStatusListener) throws SamsungCloudException{
        return upload(uploadItems, true, networkStatusListener);
    }

    public FailRecordList upload(final Items uploadItems) throws SamsungCloudException{
        return upload(uploadItems, false, null);
    }

    /**
     * This method is used to upload the records in the table corresponding to Items object.<br>
     *
     * @param      uploadItems   the {@link Items Items} object used for uploading record items
     * @param      networkStatusListener the network Listener for responding according to the status of the network
     *
     * @return     {@link FailRecordList FailRecordList}
     *
     * @exception  SamsungCloudException
     */
    public FailRecordList upload(final Items uploadItems, final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        return upload(uploadItems, false, networkStatusListener);
    }

    /**
     * Shared by all upload overloads; partialUpload only sets the partial_update request flag.
     */
    private FailRecordList upload(final Items uploadItems, boolean partialUpload, final NetworkStatusListener networkStatusListener) throws SamsungCloudException{
        ApiContext apiContext = new ApiContext();
        final Result result = new Result();
        // The path is read before release(), so the request uses the path held before that call.
        final String uploadPath = uploadItems.getFilePath();
        Map<String, ContentValues> content = new HashMap<>();

        // Runs before the size check below, so the check sees the file as release() leaves it.
        uploadItems.release();

        // Rejects an upload file shorter than 15 bytes; a missing file has length 0 and is
        // rejected too.
        VerifyParam.checkValidParamForUpload(uploadItems);

        apiContext.scontext = this.scontext;
        apiContext.name = "UPLOAD";
        ContentValues contentValue = new ContentValues();
        contentValue.put("tablename", tableName);
        contentValue.put("table_ver", tableVersion);
        contentValue.put("partial_update", partialUpload);
        contentValue.put("modifyTime", timestampColumnName);
        apiContext.apiParams = contentValue;

        ContentValues values = new ContentValues();
        values.put("upload_file_path", uploadPath);

        content.put("uploadItem", values);
        apiContext.contentParams = content;

        LOG.i(TAG, "upload name = " + apiContext.name);

        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject value) throws SamsungCloudException {
                FailRecordList failRecordList = new FailRecordList(value);
                result.failRecords = failRecordList;
                // The items are reopened only in onResponse; if no response is delivered, they
                // stay released.
                uploadItems.open();
            }
            @Override
            public void onError(long errorCode, ContentValues values) throws SamsungCloudException {
            }
        };
        listeners.networkStatusListener = networkStatusListener;
        this.apiControl.create(apiContext, listeners);
        // Null unless onResponse ran during create().
        return result.failRecords;
    }

    /**
     * This method is used to get Records(collection) of the table corresponding to responseClass.<br>
     * Up to 500 record ids can be requested at once.
     *
     * @param      recordIdList     the recordId to be use for getting Records(collection) of the table
     * @param      responseClass  the class of downloaded object to be set.
     *
     * @return     {@link Records Records}
     *
     * @exception  SamsungCloudException
     */
    public Records getRecords(final List<String> recordIdList, final Class responseClass) throws SamsungCloudException{
        return getRecords(recordIdList, responseClass, null);
    }


    /**
     * This method is used to get Records(collection) of the table corresponding to responseClass.<br>
     * Up to 500 record ids can be requested at once.
     *
     * @param      recordIdList     the recordId to be use for getting Records(collection) of the table
     * @param      responseClass  the class of downloaded object to be set
     * @param      networkStatusListener the network Listener for responding according to the status of the network
     *
     * @return     {@link Records Records}
     *
     * @exception  SamsungCloudException
     */
    public Records getRecords(final List<String> recordIdList, final Class responseClass, final NetworkStatusListener networkStatusListener) throws SamsungCloudException {
        ApiContext apiContext = new ApiContext();
        final Result result = new Result();

        // The null and empty check must come before the size check, which calls size() on the
        // list.
        VerifyParam.checkValidParamForGetRecords(responseClass, recordIdList);
        // Counts list entries, duplicates included. The request map keys by id, so 500 entries
        // with 2 repeats send 498 ids.
        if(recordIdList.size() > 500) {
            throw new SamsungCloudException("recordIdList is too large. You can get records until 500.", SamsungCloudException.Code.INVALID_VALUE);
        }

        apiContext.scontext = this.scontext;
        apiContext.name = "DOWNLOAD";
        ContentValues contentValue = new ContentValues();
        contentValue.put("tablename", tableName);
        contentValue.put("table_ver", tableVersion);

        // One cache file per table name. Any existing file is removed first so leftover content is
        // not read as this download.
        File cacheFile = new File(scontext.getContext().getCacheDir(), (tableName + ".txt"));
        if(cacheFile.exists()){
            cacheFile.delete();
        }

        contentValue.put("download_file_path", cacheFile.getPath());
        apiContext.apiParams = contentValue;

        // Each requested id is a key with empty values; a repeated id becomes a single entry.
        Map<String, ContentValues> contentParams = new HashMap<>();
        for(int i = 0; i < recordIdList.size(); i++) {
            contentParams.put(recordIdList.get(i), new ContentValues());
        }
        apiContext.contentParams = contentParams;

        LOG.i(TAG, "getRecords name = " + apiContext.name);
        Listeners listeners = new Listeners();
        listeners.responseListener = new ResponseListener<ContentValues>() {
            @Override
            public void onResponse(ContentValues value) throws SamsungCloudException {
                // Records are read from the path returned in the response, not from cacheFile
                // directly.
                result.records = new Records(scontext.getContext(), value.getAsString("download_file_path"), responseClass);
            }
            @Override
            public void onError(long errorCode, ContentValues values) throws SamsungCloudException {
            }
        };
        listeners.networkStatusListener = networkStatusListener;
        this.apiControl.read(apiContext, listeners);
        // Null unless onResponse ran during read().
        return result.records;
    }
}
