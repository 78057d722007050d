package com.samsung.android.sdk.scloud.api.drive.batch;

import com.samsung.android.sdk.scloud.decorator.drive.DriveFile;

import java.util.List;

/**
 * The arguments of one call in a batch. Each batch type reads only its own: create reads the
 * file name, the source file (its hash), the destination folder and the tags; move reads the
 * source file, the destination folder and an optional new name; favorite reads the source file,
 * its name and the flag; delete, restore and list children read the target file.
 */
public class BatchParam {
    private String fileName;
    private DriveFile sourceDriveFile;
    private DriveFile destinationDriveFile;
    private DriveFile targetDriveFile;
    private List<String> tags;
    private boolean favorite;

    public BatchParam setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public BatchParam setSourceDriveFile(DriveFile sourceDriveFile) {
        this.sourceDriveFile = sourceDriveFile;
        return this;
    }

    public BatchParam setDestinationDriveFile(DriveFile destinationDriveFile) {
        this.destinationDriveFile = destinationDriveFile;
        return this;
    }

    public BatchParam setTargetDriveFile(DriveFile targetDriveFile) {
        this.targetDriveFile = targetDriveFile;
        return this;
    }

    public BatchParam setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public BatchParam setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public DriveFile getSourceDriveFile() {
        return sourceDriveFile;
    }

    public DriveFile getDestinationDriveFile() {
        return destinationDriveFile;
    }

    public DriveFile getTargetDriveFile() {
        return targetDriveFile;
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean getFavorite() {
        return favorite;
    }
}
