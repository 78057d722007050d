/*
 * Static precondition checks for drive operations, run before a request is built. Each method
 * tests its arguments in a fixed order and throws SamsungCloudException at the first failure, so
 * only one message is reported even when several inputs are bad. Most failures carry
 * INVALID_VALUE, and bad local download paths carry FILE_DOES_NOT_EXIST. The class holds no state.
 * Trash.delete and Trash.restore call the trash and restore checks before they fill their
 * ContentValues.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import android.text.TextUtils;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.File;
import java.util.List;

/**
 * This class supports internal parameter check functions.
 */
public class VerifyParam {

    /**
     * Check conditions for uploading file.
     * @param destinationDriveFolder destination drive file(folder).
     * @param pathToUpload local file path.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForUpload(DriveFile destinationDriveFolder, String pathToUpload)
            throws SamsungCloudException {
        // The null test comes first so that isFolder() is never called on a null reference; a null
        // folder and a non-folder share one message.
        if (destinationDriveFolder == null || !destinationDriveFolder.isFolder()) {
            throw new SamsungCloudException("The type of destination folder is not folder.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The folder is known to be non-null here. TextUtils.isEmpty is true for both null and "",
        // so either fileId value is rejected.
        if (TextUtils.isEmpty(destinationDriveFolder.fileId)) {
            throw new SamsungCloudException("The file id of destination folder is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // A null or zero-length path fails here, before any File is created from it.
        if (TextUtils.isEmpty(pathToUpload)) {
            throw new SamsungCloudException("pathToUpload is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // Creating a File does not touch the disk, and isDirectory() returns false for a path that
        // does not exist. So this only rejects an existing directory; a missing file still passes.
        File uploadFile = new File(pathToUpload);
        if (uploadFile.isDirectory()) {
            throw new SamsungCloudException("pathToUpload is directory.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

    }

    /**
     * Check conditions for getting file or folder list.
     * @param targetDriveFolder target folder to get list.
     * @param column list order by column name.
     * @param attribute additional filed.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForListChildren(DriveFile targetDriveFolder, String column, String attribute)
            throws SamsungCloudException {
        // Same rule as the upload check: a null or non-folder target is rejected before any of its
        // fields are read.
        if (targetDriveFolder == null || !targetDriveFolder.isFolder()) {
            throw new SamsungCloudException("The type of target folder is not folder.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The test reads fileId, whatever the message says; a null or empty id is rejected.
        if (TextUtils.isEmpty(targetDriveFolder.fileId)) {
            throw new SamsungCloudException("The name of target folder is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // Together with the next check, column and attribute must be given together or left out
        // together. For example, column "name" with an empty attribute fails here, the reverse
        // fails below, and both empty passes.
        if (!TextUtils.isEmpty(column) && TextUtils.isEmpty(attribute)) {
            throw new SamsungCloudException("The column is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (!TextUtils.isEmpty(attribute) && TextUtils.isEmpty(column)) {
            throw new SamsungCloudException("The attribute is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Check conditions for downloading file.
     * @param sourceDriveFile source drive file.
     * @param pathToDownload local download folder path.
     * @param fileName local file name.
     * @param downloadedSize size already downloaded; must be 0 or below the file size.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForDownload(DriveFile sourceDriveFile, String pathToDownload,
                                                  String fileName, Long downloadedSize)
            throws SamsungCloudException {
        // Type must equal "file" exactly, and the comparison is case-sensitive. A null type is
        // caught before equals is called.
        if (sourceDriveFile == null || sourceDriveFile.type == null || !sourceDriveFile.type.equals("file")) {
            throw new SamsungCloudException("The type of source file is not file.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (TextUtils.isEmpty(sourceDriveFile.fileId)) {
            throw new SamsungCloudException("The file id of source file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (TextUtils.isEmpty(fileName)) {
            throw new SamsungCloudException("the name of file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // An empty download path is reported as FILE_DOES_NOT_EXIST, not INVALID_VALUE, like the
        // two directory checks that follow.
        if (TextUtils.isEmpty(pathToDownload)) {
            throw new SamsungCloudException("The download path is invalid.",
                                            SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        // The existence test runs before the directory test, so a missing path gets the "does not
        // exist" message and an existing regular file gets "not directory".
        File savedPath = new File(pathToDownload);
        if (!savedPath.exists()) {
            throw new SamsungCloudException("The download path does not exist.",
                                            SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        if (!savedPath.isDirectory()) {
            throw new SamsungCloudException("The download path is not directory.",
                                            SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        // A resume offset must lie in [0, size), or be 0. For example, with size 100 the values 0
        // to 99 pass and 100 fails, and a file of size 0 passes only with 0.
        if (downloadedSize < 0 || (downloadedSize > 0 && downloadedSize >= sourceDriveFile.size)) {
            // downloadedSize is a Long that the condition above unboxes, so passing null raises
            // NullPointerException instead of this exception.
            throw new SamsungCloudException("The downloaded Size value is invalid. is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Check conditions for downloading thumbnail.
     * @param sourceDriveFile source drive file.
     * @param pathToDownload local download folder path.
     * @param fileName local file name.
     * @param size thumbnail size.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForDownloadThumbnail(DriveFile sourceDriveFile,
                                                           String pathToDownload, String fileName, String size)
            throws SamsungCloudException {
        // The order differs from the download check: null source, fileId, fileName, then type. A
        // null source therefore reports the fileId message.
        if (sourceDriveFile == null) {
            throw new SamsungCloudException("The file id of source file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (TextUtils.isEmpty(sourceDriveFile.fileId)) {
            throw new SamsungCloudException("The file id of source file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (TextUtils.isEmpty(fileName)) {
            throw new SamsungCloudException("The name of file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // An empty type and a type other than "file" share one message; equals is only reached
        // when type is non-empty.
        if (TextUtils.isEmpty(sourceDriveFile.type) || !sourceDriveFile.type.equals("file")) {
            throw new SamsungCloudException("The type of source file is not file.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (TextUtils.isEmpty(pathToDownload)) {
            throw new SamsungCloudException("The download path is invalid.",
                                            SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        File savedPath = new File(pathToDownload);
        if (!savedPath.exists()) {
            throw new SamsungCloudException("The download path does not exist.",
                                            SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        if (!savedPath.isDirectory()) {
            throw new SamsungCloudException("The download path is not directory.",
                                            SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }

        // Only emptiness is tested; the thumbnail size string's format or value is not checked
        // here.
        if (TextUtils.isEmpty(size)) {
            throw new SamsungCloudException("The size of thumbnail is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Check conditions for createFolder.
     * @param name new folder name.
     * @param destinationDriveFolder destination drive folder.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForCreateFolder(String name, DriveFile destinationDriveFolder)
            throws SamsungCloudException {
        // The name is checked before the destination, so when both are bad the name error is the
        // one reported.
        if (TextUtils.isEmpty(name)) {
            throw new SamsungCloudException("The name of source file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The destination's type is not checked here, only that it exists and has a fileId.
        if (destinationDriveFolder == null || TextUtils.isEmpty(destinationDriveFolder.fileId)) {
            throw new SamsungCloudException("The file id of destination folder is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Check conditions for move.
     * @param sourceDriveFile source drive file.
     * @param destinationDriveFolder destination drive folder.
     * @param ignoreConflict Ignore the server data conflict.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForMove(DriveFile sourceDriveFile, DriveFile destinationDriveFolder, boolean ignoreConflict)
            throws SamsungCloudException {
        // Unlike the folder checks, the source only needs a fileId; its type is not examined.
        if (sourceDriveFile == null || TextUtils.isEmpty(sourceDriveFile.fileId)) {
            throw new SamsungCloudException("The file id of source file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // A token is required unless the caller asked to ignore conflicts. With ignoreConflict
        // true, a null token passes.
        if (!ignoreConflict && TextUtils.isEmpty(sourceDriveFile.token)) {
            throw new SamsungCloudException("The token of source file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The null or empty type is handled first, so isFolder() only runs on a folder with a
        // non-empty type; the two cases give different messages.
        if (destinationDriveFolder == null || TextUtils.isEmpty(destinationDriveFolder.type)) {
            throw new SamsungCloudException("The type of destination folder is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        } else if (!destinationDriveFolder.isFolder()) {
            throw new SamsungCloudException("Type of destination folder is not folder.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The destination fileId is checked last, after its type has been confirmed as a folder.
        if (TextUtils.isEmpty(destinationDriveFolder.fileId)) {
            throw new SamsungCloudException("The file id of destination folder is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Check conditions for rename.
     * @param targetDriveFile target drive file.
     * @param newName new file(folder) name.
     * @param ignoreConflict Ignore the server data conflict.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForRename(DriveFile targetDriveFile, String newName, boolean ignoreConflict)
            throws SamsungCloudException {
        // The target's fileId is checked before its token, so a null target never reaches the
        // token test.
        if (targetDriveFile == null || TextUtils.isEmpty(targetDriveFile.fileId)) {
            throw new SamsungCloudException("The file id of target file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (!ignoreConflict) {
            // Explicit null and "" tests; this rejects the same values as TextUtils.isEmpty.
            if (targetDriveFile.token == null || targetDriveFile.token.equals("")) {
                throw new SamsungCloudException("The token of target file is invalid.",
                                                SamsungCloudException.Code.INVALID_VALUE);
            }
        }

        // Only null and "" are rejected. A name made of spaces, such as " ", passes.
        if (newName == null || newName.equals("")) {
            throw new SamsungCloudException("The new name is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Check conditions for delete.
     * @param targetDriveFile target drive file.
     * @param ignoreConflict Ignore the server data conflict.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForDelete(DriveFile targetDriveFile, boolean ignoreConflict)
            throws SamsungCloudException {
        // Same fileId and token rules as rename, without the name check.
        if (targetDriveFile == null || TextUtils.isEmpty(targetDriveFile.fileId)) {
            throw new SamsungCloudException("The file id of target file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (!ignoreConflict) {
            if (targetDriveFile.token == null || targetDriveFile.token.equals("")) {
                throw new SamsungCloudException("The token of target file is invalid.",
                                                SamsungCloudException.Code.INVALID_VALUE);
            }
        }
    }

    /**
     * Check conditions for getting metadata.
     * @param targetDriveFile target drive file.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForGetMeta(DriveFile targetDriveFile)
            throws SamsungCloudException {
        // The only requirement for reading metadata is a non-empty fileId.
        if (targetDriveFile == null || TextUtils.isEmpty(targetDriveFile.fileId)) {
            throw new SamsungCloudException("fileId is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Same single fileId requirement as checkValidParamForGetMeta.
     */
    public static void checkValidParamForGetDownloadUrl(DriveFile targetDriveFile)
            throws SamsungCloudException {
        if (targetDriveFile == null || TextUtils.isEmpty(targetDriveFile.fileId)) {
            throw new SamsungCloudException("fileId is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Check conditions for updating tag.
     * @param targetDriveFile target drive file.
     * @param tags user tag list to update.
     * @param ignoreConflict Ignore the server data conflict.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForUpdateTags(DriveFile targetDriveFile, List<String> tags, boolean ignoreConflict)
            throws SamsungCloudException {
        // The fileId is checked first, then the tag list, then the token.
        if (targetDriveFile == null || TextUtils.isEmpty(targetDriveFile.fileId)) {
            throw new SamsungCloudException("The file id of target file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // Only a null list is rejected. An empty list passes, and entry count and length are left
        // to checkValidTags.
        if (tags == null) {
            throw new SamsungCloudException("The tags is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (!ignoreConflict) {
            if (targetDriveFile.token == null || targetDriveFile.token.equals("")) {
                throw new SamsungCloudException("The token of target file is invalid.",
                                                SamsungCloudException.Code.INVALID_VALUE);
            }
        }
    }

    /**
     * Check conditions for creating copied file.
     * @param fileName copied File name.
     * @param sourceDriveFile source drive file for copy.
     * @param destinationDriveFile destination drive file.
     * @throws SamsungCloudException exception
     */
    public static void checkValidParamForCreateFile(String fileName, DriveFile sourceDriveFile,
                                                    DriveFile destinationDriveFile)
            throws SamsungCloudException {
        // The copy name is checked first, then the source, then the destination.
        if (TextUtils.isEmpty(fileName)) {
            throw new SamsungCloudException("The name of file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The source must be a non-null file whose type is exactly "file". A wrong type has its
        // value appended to the message.
        if (sourceDriveFile == null || TextUtils.isEmpty(sourceDriveFile.type)) {
            throw new SamsungCloudException("The type of source file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        } else if (!sourceDriveFile.type.equals("file")) {
            throw new SamsungCloudException("The type of source file is not file." + sourceDriveFile.type,
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // A non-empty hash is required on the source; its fileId is not checked.
        if (TextUtils.isEmpty(sourceDriveFile.hash)) {
            throw new SamsungCloudException("The hash of source file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The destination must be a folder; its actual type is appended to the message when it is
        // not one.
        if (destinationDriveFile == null || TextUtils.isEmpty(destinationDriveFile.type)) {
            throw new SamsungCloudException("The type of destination folder is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        } else if (!destinationDriveFile.isFolder()) {
            throw new SamsungCloudException("The type of destination folder is not folder." + destinationDriveFile.type,
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The destination fileId is checked only after the type checks have passed.
        if (TextUtils.isEmpty(destinationDriveFile.fileId)) {
            throw new SamsungCloudException("The file id of destination folder is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * A null list and more than ten entries share this error. For example, 10 tags pass and 11
     * fail; an empty list passes.
     */
    public static void checkValidTags(List<String> tags) throws SamsungCloudException {
        if (tags == null || tags.size() > 10) {
            throw new SamsungCloudException("Max size of tag list is \"10\".",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // Each tag's length is tested in list order, and the first over 32 characters fails. A
        // 32-character tag passes, a 33-character one fails, and a null entry throws
        // NullPointerException from length().
        for(String tag : tags) {
            if(tag.length() > 32) {
                throw new SamsungCloudException("Max length of tag is \"32\".",
                                                SamsungCloudException.Code.INVALID_VALUE);
            }
        }
    }

    /**
     * The change point must be non-null and non-empty; its content is not parsed.
     */
    public static void checkValidParamForGetChange(String nextChangePoint)
            throws SamsungCloudException {
        if (TextUtils.isEmpty(nextChangePoint)) {
            throw new SamsungCloudException("The nextChangPoint is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Used by Trash.delete before it builds the DELETE_FILE request. The token is required only
     * when ignoreConflict is false, which is also the only case in which Trash.delete adds the
     * "token" parameter.
     */
    public static void checkValidParamForDeleteInTrash(DriveFile targetDriveFile, boolean ignoreConflict)
            throws SamsungCloudException {
        if (targetDriveFile == null || TextUtils.isEmpty(targetDriveFile.fileId)) {
            throw new SamsungCloudException("fileId is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // With ignoreConflict true, a null or empty token is accepted here.
        if (!ignoreConflict && TextUtils.isEmpty(targetDriveFile.token)) {
            throw new SamsungCloudException("token is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Used by Trash.restore before RESTORE_TRASHED_FILE. It applies the same fileId and token
     * rules as the trash delete check.
     */
    public static void checkValidParamForRestore(DriveFile targetDriveFile, boolean ignoreConflict)
            throws SamsungCloudException {
        if (targetDriveFile == null || TextUtils.isEmpty(targetDriveFile.fileId)) {
            throw new SamsungCloudException("fileId is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The token is required only when conflicts are not ignored, matching when Trash.restore
        // adds "token" to its params.
        if (!ignoreConflict && TextUtils.isEmpty(targetDriveFile.token)) {
            throw new SamsungCloudException("token is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * The target must be a non-null file whose type is exactly "file". Its fileId is checked next,
     * then the token unless conflicts are ignored, then the local path.
     */
    public static void checkValidParamForUpdateFile(DriveFile targetDriveFile, String pathToUpdate, boolean ignoreConflict)
            throws SamsungCloudException {
        if (targetDriveFile == null || TextUtils.isEmpty(targetDriveFile.type)) {
            throw new SamsungCloudException("The type of target file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        } else if (!targetDriveFile.type.equals("file")) {
            throw new SamsungCloudException("The type of target file is not file." + targetDriveFile.type,
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (TextUtils.isEmpty(targetDriveFile.fileId)) {
            throw new SamsungCloudException("The file id of target file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (!ignoreConflict && TextUtils.isEmpty(targetDriveFile.token)) {
            throw new SamsungCloudException("The token of target file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // The message names pathToUpload, but the value tested is pathToUpdate.
        if (TextUtils.isEmpty(pathToUpdate)) {
            throw new SamsungCloudException("pathToUpload is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        // As in the upload check, only an existing directory is rejected; a path that does not
        // exist passes.
        File uploadFile = new File(pathToUpdate);
        if (uploadFile.isDirectory()) {
            throw new SamsungCloudException("pathToUpload is directory.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Same fileId-then-token rule as the trash checks.
     */
    public static void checkValidParamForUpdateFavorite(DriveFile targetDriveFile, boolean ignoreConflict)
            throws SamsungCloudException {

        if (targetDriveFile == null || TextUtils.isEmpty(targetDriveFile.fileId)) {
            throw new SamsungCloudException("The file id of target file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }

        if (!ignoreConflict && TextUtils.isEmpty(targetDriveFile.token)) {
            throw new SamsungCloudException("The token of target file is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    /**
     * Only negative values fail. For example, -1 is rejected, while 0 and every positive value
     * pass.
     */
    public static void checkValidParamForListWithLimit(int maxSize) throws SamsungCloudException {
        if (maxSize < 0) {
            throw new SamsungCloudException("Must bigger than 0.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    public static void checkValidParamForSearchName(String name) throws SamsungCloudException {
        // Null and "" are rejected. Whitespace-only text such as " " passes, since isEmpty checks
        // length only.
        if (name == null || TextUtils.isEmpty(name)) {
            throw new SamsungCloudException("The search value is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }

    public static void checkValidParamForSearchCategory(String category) throws SamsungCloudException {
        // The category is checked the same way as a search name: only null and zero length fail.
        if (category == null || TextUtils.isEmpty(category)) {
            throw new SamsungCloudException("The search category is invalid.",
                                            SamsungCloudException.Code.INVALID_VALUE);
        }
    }
}
