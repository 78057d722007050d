/*
 * Resolves a MIME type for a file path from its extension. The platform MimeTypeMap is asked
 * first, then a static extension-to-type map loaded once from a JSON asset, and
 * application/octet-stream is the fallback. initializeMimeTypeMap must run before getMimeType for
 * asset entries to be found. Before that, only platform types and the fallback are returned.
 */
package com.samsung.android.sdk.scloud.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.util.JsonReader;
import android.webkit.MimeTypeMap;

import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
    private static final String JSON_KEY_EXTENSION = "extension";
    private static final String JSON_KEY_MIMETYPE = "mimetype";

    /**
     * Shared by every caller and filled only by loadMimeTypeMap. Its keys must be lowercase to
     * match, since getMimeType lowercases the extension.
     */
    private static Map<String, String> extensionMimeTypeMap = new HashMap<String, String>();
    /**
     * Set only after a successful load, so an IOException leaves it false and a later call tries
     * again.
     */
    private static boolean isMimeTypeMapInitialized = false;

    public static void initializeMimeTypeMap(@NonNull Context context, @NonNull String jsonFileName) {
        if (!isMimeTypeMapInitialized) {
            InputStream inputStream = null;
            try {
                AssetManager assetManager = context.getAssets();
                inputStream = assetManager.open(jsonFileName);
                loadMimeTypeMap(inputStream);
                isMimeTypeMapInitialized = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static synchronized void loadMimeTypeMap(InputStream inputStream) throws IOException {
        // Returns at once if an earlier initialization already set the flag.
        if (isMimeTypeMapInitialized) {
            LOG.i(TAG, "mimeType map have already been initialized. Do not need to load again.");
            return;
        }
        // Expects an array of objects such as {"extension": "heic", "mimetype": "image/heic"}; the
        // extension becomes the key.
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
        String key = null;
        String value = null;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                // Reset for each object so a pair never mixes fields from two array elements.
                key = value = null;
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (JSON_KEY_EXTENSION.equals(name)) {
                        key = reader.nextString();
                    } else if (JSON_KEY_MIMETYPE.equals(name)) {
                        value = reader.nextString();
                    }
                    // Stores the pair as soon as both fields are seen, whatever their order in the
                    // object. A later entry with the same extension replaces the earlier one.
                    if (key != null && value != null) {
                        extensionMimeTypeMap.put(key, value);
                        LOG.i(TAG, "add " + key + ", " + value + "to map");
                    }
                }
                reader.endObject();
            }
            reader.endArray();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public static String getMimeType(final String filePath) throws SamsungCloudException {
        // Lowercased with Locale.US, so "photo.HEIC" looks up "heic" whatever the device locale.
        String ext = getFileExtensionFromPath(filePath).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            if (extensionMimeTypeMap != null) {
                if (extensionMimeTypeMap.containsKey(ext)) {
                    type = extensionMimeTypeMap.get(ext);
                }
            }
        }
        if (type == null) {
            type = APPLICATION_OCTET_STREAM;
        }
        return type;
    }

    private static String getFileExtensionFromPath(String path) {
        String extension;
        if (path != null) {
            int index = path.lastIndexOf('.');
            // No dot, or only a leading one, returns the whole path: "README" and ".bashrc" come
            // back unchanged, while "a.tar.gz" gives "gz". A null path yields an empty extension.
            if (index <= 0) {
                extension = path;
            } else {
                extension = path.substring(index + 1);
            }
        } else {
            extension = "";
        }

        return extension;
    }
}
