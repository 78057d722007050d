/*
 * Static argument checks run before object storage requests and throw SamsungCloudException on the
 * first failure. Upload checks the local file on disk, download checks only the path string, and
 * link checks each field of the LinkFile. No state is kept between calls.
 */
package com.samsung.android.sdk.scloud.decorator.objectstorage;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.File;

public class VerifyObjectStorage {

    static void checkUploadParameter(String localFilePathToUpload)
            throws SamsungCloudException {
        if (localFilePathToUpload == null || localFilePathToUpload.isEmpty())
            throw new SamsungCloudException("LocalFilePathToUpload is invalid", SamsungCloudException.Code.INVALID_VALUE);

        File file = new File(localFilePathToUpload);
        // A directory exists, so this test must come before the existence test for a directory to
        // be reported as INVALID_VALUE rather than passing.
        if (file.isDirectory())
            throw new SamsungCloudException("LocalFilePathToUpload is directory.", SamsungCloudException.Code.INVALID_VALUE);
        if (!file.exists())
            throw new SamsungCloudException("LocalFilePathToUpload doesn't exist", SamsungCloudException.Code.FILE_IO_ERROR);
        // Reached only for an existing regular path, so a zero length here means an empty file.
        if (file.length() == 0)
            throw new SamsungCloudException("LocalFilePathToUpload size is 0", SamsungCloudException.Code.FILE_IO_ERROR);
    }
    static void checkDownloadParameter(String localFilePathToDownload)
            throws SamsungCloudException {
        // Only null or empty is rejected; the target file is not required to exist.
        if (localFilePathToDownload == null || localFilePathToDownload.isEmpty())
            throw new SamsungCloudException("LocalFilePathToDownload is invalid", SamsungCloudException.Code.INVALID_VALUE);
    }

    static void checkLinkParameter(LinkFile linkFile) throws SamsungCloudException {
        // Checked first so that the field reads below cannot dereference null.
        if (linkFile == null)
            throw new SamsungCloudException("LinkFile is invalid", SamsungCloudException.Code.INVALID_VALUE);

        if (linkFile.targetCid == null || linkFile.targetCid.isEmpty())
            throw new SamsungCloudException("TargetCid is invalid", SamsungCloudException.Code.INVALID_VALUE);

        // Zero passes; only negative sizes such as -1 are rejected.
        if (linkFile.size < 0)
            throw new SamsungCloudException("Size is invalid", SamsungCloudException.Code.INVALID_VALUE);

        if (linkFile.checksum == null || linkFile.checksum.isEmpty())
            throw new SamsungCloudException("Checksum is invalid", SamsungCloudException.Code.INVALID_VALUE);

        if (linkFile.hash == null || linkFile.hash.isEmpty())
            throw new SamsungCloudException("Hash is invalid", SamsungCloudException.Code.INVALID_VALUE);

        if (linkFile.contentType == null || linkFile.contentType.isEmpty())
            throw new SamsungCloudException("ContentType is invalid", SamsungCloudException.Code.INVALID_VALUE);
    }
}
