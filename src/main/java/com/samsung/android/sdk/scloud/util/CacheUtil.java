/*
 * Reads, writes and deletes small cache files, mostly by name inside the app's internal cache
 * directory taken from the Context. append adds one line per call and read joins those lines back.
 * write replaces a file under a caller-given directory with a stream's bytes. I/O failures are
 * turned into SamsungCloudException.
 */
package com.samsung.android.sdk.scloud.util;

import android.content.Context;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.network.ByteBufferWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class CacheUtil {

    public static void removeFile(Context context, String cacheFileName) {
        File internalCacheDir = context.getCacheDir();
        File cacheFile = new File(internalCacheDir, cacheFileName);

        // Does nothing when the file is absent.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    public static void append(Context context, String cacheFileName, String message) throws SamsungCloudException {

        File internalCacheDir = context.getCacheDir();
        File cacheFile = new File(internalCacheDir, cacheFileName);

        // Opens in append mode and creates the file if it is absent. Each message gets a line
        // separator, so appending "a" then "b" gives two lines, which read returns as "ab".
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(cacheFile, true))) {
            bw.write(message);
            bw.newLine();
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }

    public static void write(String cacheDir, String cacheFileName, InputStream inputStream)
            throws SamsungCloudException {

        File cacheFile = new File(cacheDir, cacheFileName);
        // Removes any existing file first; the new FileOutputStream starts from an empty file
        // either way.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        try (FileOutputStream outputStream = new FileOutputStream(cacheFile)) {
            // The null listener means no progress callbacks during the copy. The output file is
            // closed by try-with-resources.
            ByteBufferWriter.write(outputStream, inputStream, null);
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }

    /**
     * Returns the lines joined with no separator between them. A missing file throws 400108305,
     * and read failures map to 999000012.
     */
    public static String read(Context context, String cacheFileName) throws SamsungCloudException {
        File internalCacheDir = context.getCacheDir();
        File cacheFile = new File(internalCacheDir, cacheFileName);
        if (cacheFile.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(cacheFile)) {
                Scanner scanner = new Scanner(fileInputStream);
                String message = "";
                while (scanner.hasNext()) {
                    message += scanner.nextLine();
                }
                return message;
            } catch (IOException e) {
                throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
            }
        } else {
            // An absent file gets FILE_DOES_NOT_EXIST, a code separate from the IO_EXCEPTION used
            // for read failures.
            throw new SamsungCloudException("Cache file does not exist.", SamsungCloudException.Code.FILE_DOES_NOT_EXIST);
        }
    }

}
