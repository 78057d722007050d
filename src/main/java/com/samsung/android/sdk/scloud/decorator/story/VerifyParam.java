/*
 * VerifyParam runs argument checks before a story request is built. Each check throws
 * SamsungCloudException at its first failing rule and otherwise returns without side effects. Path
 * checks only test that the file exists on the local file system. Id checks only test for null, so
 * an empty id passes. Timestamp checks reject negative values only, so 0 is accepted. The order of
 * checks within a method decides which message a caller sees when several arguments are bad.
 */
package com.samsung.android.sdk.scloud.decorator.story;

import android.text.TextUtils;

import com.samsung.android.sdk.scloud.decorator.media.Media;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.File;
import java.util.List;

/**
 * Argument checks that run before a request is built. Each one throws on its first failing rule.
 * Story checks use Code.FILE_DOES_NOT_EXIST, and the generic checks below use Code.INVALID_VALUE.
 */
public class VerifyParam {
    public static void checkValidParamForList(Class responseClass) throws SamsungCloudException {
        // The time bounds of a list request are not passed in and are never checked.
        checkValidClass(responseClass);
    }

    public static void checkValidParamForCreate(String uploadFilePath) throws SamsungCloudException {
        // A null path makes the File constructor throw NullPointerException instead of
        // SamsungCloudException. An existing directory passes the check as well as a file.
        File file = new File(uploadFilePath);
        if (file.exists() == false) {
            throw new SamsungCloudException("The create path does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

    public static void checkValidParamForDelete(String storyId, long clientTimeStamp)
            throws SamsungCloudException {
        // Only null is rejected here, and an empty id passes. For the timestamp, 0 is accepted and
        // only negative values fail.
        if (storyId == null) {
            throw new SamsungCloudException("The delete item does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
        if (clientTimeStamp < 0) {
            throw new SamsungCloudException("The delete timestamp does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

    public static void checkValidParamForDeleteStories(String filePath) throws SamsungCloudException {
        // This is the same existence test as create, with a different message, and it has the same
        // NullPointerException for a null path.
        File file = new File(filePath);
        if (file.exists() == false) {
            throw new SamsungCloudException("The delete path does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

    public static void checkValidParamForDownload(Class responseClass, String storyId)
            throws SamsungCloudException {
        checkValidClass(responseClass);
        // responseClass is checked first, so a null class is reported with INVALID_VALUE even when
        // storyId is also null.
        if (storyId == null) {
            throw new SamsungCloudException("The download path does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

    public static void checkValidParamForDownloadStories(Class responseClass, String filePath)
            throws SamsungCloudException {
        checkValidClass(responseClass);
        // A null filePath throws NullPointerException here, but only after responseClass has
        // passed.
        File file = new File(filePath);
        if (file.exists() == false) {
            throw new SamsungCloudException("The download path does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

    public static void checkValidParamForUpload(String uploadFilePath, String storyId) throws SamsungCloudException {
        // The file is checked before the id, so when both are bad the message reports the upload
        // path.
        File file = new File(uploadFilePath);
        if (file.exists() == false) {
            throw new SamsungCloudException("The upload path does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
        if (storyId == null) {
            throw new SamsungCloudException("The upload item does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

    public static void checkValidParamForAddItems(List<String> addItems, String storyId, long clientTimeStamp)
            throws SamsungCloudException {
        // A null list and an empty list fail with the same message. The elements are not checked,
        // so a list holding null entries passes.
        if (addItems != null) {
            if (addItems.size() <= 0) {
                throw new SamsungCloudException("The add item does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
            }
        } else {
            throw new SamsungCloudException("The add item does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        if (storyId == null) {
            throw new SamsungCloudException("The story item does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        if (clientTimeStamp < 0) {
            throw new SamsungCloudException("The timestamp does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

    public static void checkValidParamForDeleteItems(List<String> deleteItems, String storyId, long clientTimeStamp)
            throws SamsungCloudException {
        // The order matches the add check: the list first, then storyId, then the timestamp, and
        // the first failure decides the message.
        if (deleteItems != null) {
            if (deleteItems.size() <= 0) {
                throw new SamsungCloudException("The delete item list does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
            }
        } else {
            throw new SamsungCloudException("The delete item list does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        if (storyId == null) {
            throw new SamsungCloudException("The story item does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        if (clientTimeStamp < 0) {
            throw new SamsungCloudException("The timestamp does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

    public static void checkValidParamForDeleteItem(String deleteItems, String storyId, long clientTimeStamp)
            throws SamsungCloudException {
        // The single item here is a String and is checked only for null.
        if (deleteItems == null) {
            throw new SamsungCloudException("The delete item does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        if (storyId == null) {
            throw new SamsungCloudException("The story item does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        if (clientTimeStamp < 0) {
            throw new SamsungCloudException("The timestamp does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

    public static void checkValidForUploadFile(String filePath) throws SamsungCloudException {
        // TextUtils.isEmpty rejects both null and a zero-length string. Unlike the story path
        // checks, this one does not test whether the file exists.
        if (TextUtils.isEmpty(filePath)) {
            throw new SamsungCloudException("filePath is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    public static void checkValidForUploadData(Media toUploadMedia) throws SamsungCloudException {
        // Only null is rejected. The fields of the Media object are not examined.
        if (toUploadMedia == null) {
            throw new SamsungCloudException("toUploadMedia is invalid.", SamsungCloudException.Code.INVALID_VALUE);

        }
    }

    public static void checkValidForGetData(List<String> photoIdList) throws SamsungCloudException {
        // A null list and an empty list both fail. The elements are not checked.
        if (photoIdList == null || photoIdList.size() == 0) {
            throw new SamsungCloudException("photoIdList is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    public static void checkValidForDownloadBinary(String photoId, String absoluteFilePath) throws SamsungCloudException {
        // photoId is checked before absoluteFilePath, so when both are empty the photoId message
        // is thrown.
        if (TextUtils.isEmpty(photoId)) {
            throw new SamsungCloudException("photoId is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }

        if (TextUtils.isEmpty(absoluteFilePath)) {
            throw new SamsungCloudException("absoluteFilePath is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * The list and download checks share this helper. It only tests for null, so any non-null
     * class is accepted.
     */
    private static void checkValidClass(Class responseClass) throws SamsungCloudException {
        if (responseClass == null) {
            throw new SamsungCloudException("responseClass is invalid.", SamsungCloudException.Code.INVALID_VALUE);
        }
    }
}
