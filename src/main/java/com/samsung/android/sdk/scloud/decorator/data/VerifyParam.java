/*
 * Static argument checks run before a request is built; each throws SamsungCloudException with
 * code INVALID_VALUE at the first argument that fails and otherwise returns normally. The class
 * holds no state, so the checks can be called in any order. In the sync decorator, the builder,
 * getRecordIds, upload, delete and getRecords run their check before touching the request context.
 */
package com.samsung.android.sdk.scloud.decorator.data;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 *  This class check the Param validations.
 */
public class VerifyParam {

    /**
     * Checks run in the order name, version, column, so a null name with version 0 reports only
     * the name. Version 1 is the smallest accepted value.
     */
    public static void checkValidParamForBuilder(String tableName, int tableVersion, String timestampColumnName) throws SamsungCloudException{
        if(tableName == null || tableName.isEmpty()){
            throw new SamsungCloudException("tableName is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
        if(tableVersion < 1){
            throw new SamsungCloudException("tableVersion is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
        if(timestampColumnName == null || timestampColumnName.isEmpty()){
            throw new SamsungCloudException("timestampColumnName is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * The class is checked before the time. The bound is inclusive: 1000000000000 passes and
     * 999999999999 throws.
     */
    public static void checkValidParamForGetIds(Class responseClass, long changedAfter) throws SamsungCloudException{
        checkValidClass(responseClass);
        if(changedAfter < 1000000000000L){
            throw new SamsungCloudException("changedAfter should be over 1000000000000", SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Only the file size is tested. File.length() gives 0 for a path that does not exist, so a
     * missing file fails like a file of 14 bytes or fewer.
     */
    public static void checkValidParamForUpload(Items uploadItems) throws SamsungCloudException{
        File file =new File(uploadItems.getFilePath());
        if(file.length() < 15) {
            throw new SamsungCloudException("uploadItems is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }


    /**
     * An empty path is rejected before the file system is asked. exists() is also true for a
     * directory, so this check does not require a regular file.
     */
    public static void checkValidParamForUploadFiles(String pathToUpload) throws SamsungCloudException{
        if( pathToUpload == null || pathToUpload.isEmpty()) {
            throw new SamsungCloudException("pathToUpload is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }

        File file = new File(pathToUpload);
        if(!file.exists()){
            throw new SamsungCloudException("uploadItems is not existed.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }


    /**
     * Only the map itself is checked; record ids and timestamp values pass through unchecked.
     */
    public static void checkValidParamForDelete(Map<String, Long> deleteList) throws SamsungCloudException {
        if (deleteList == null || deleteList.isEmpty())
            throw new SamsungCloudException("deleteList is invalid.", SamsungCloudException.Code.INVALID_VALUE);
    }

    /**
     * Only the lower bound is set here; getRecords adds its own limit of 500 ids after this call.
     */
    public static void checkValidParamForGetRecords(Class responseClass, List<String> recordIdList) throws SamsungCloudException {
        checkValidClass(responseClass);
        if(recordIdList == null || recordIdList.isEmpty()){
            throw new SamsungCloudException("recordIdList is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Accepts 1 to 100 ids inclusive: 100 passes and 101 throws.
     */
    public static void checkValidParamForGetReferencesList(List<String> recordIdList) throws SamsungCloudException{
        if(recordIdList == null || recordIdList.isEmpty()){
            throw new SamsungCloudException("recordIdList is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
        if(recordIdList.size() > 100) {
            throw new SamsungCloudException("getReferencesthe number of Id is over 100.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }


    /**
     * All three strings must be non-empty, and they are tested in parameter order.
     */
    public static void checkValidParamForGetReferencesSpecific(String recordId, String blobHash, String columnName) throws SamsungCloudException{
        if(recordId == null || recordId.isEmpty()){
            throw new SamsungCloudException("recordId is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
        if(blobHash == null || blobHash.isEmpty()){
            throw new SamsungCloudException("blobHash is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
        if(columnName == null || columnName.isEmpty()){
            throw new SamsungCloudException("columnName is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Like the other string checks, null and "" are treated alike, and the first failing parameter
     * decides the message.
     */
    public static void checkValidParamForDownloadFile(String pathToDownload, String url, String fileName) throws SamsungCloudException{
        if( pathToDownload == null || pathToDownload.isEmpty()){
            throw new SamsungCloudException("pathToDownload is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
        if( url == null || url.isEmpty()){
            throw new SamsungCloudException("url is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
        if( fileName == null || fileName.isEmpty()){
            throw new SamsungCloudException("fileName is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Shared by the get-ids and get-records checks, so both reject a null response class before
     * looking at their other arguments.
     */
    private static void checkValidClass(Class responseClass) throws SamsungCloudException{
        if(responseClass == null){
            throw new SamsungCloudException("responseClass is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }

}
