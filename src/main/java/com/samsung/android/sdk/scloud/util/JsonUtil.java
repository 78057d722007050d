/*
 * Wraps Gson parsing so that syntax and I/O errors, and a top-level value of the wrong kind,
 * surface as SamsungCloudException. Object parsing reports BAD_JSON_FORMAT, while array parsing
 * and array building report BAD_FORMAT.
 */
package com.samsung.android.sdk.scloud.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class JsonUtil {

    public static JsonObject toJson(String message) throws SamsungCloudException {

        try {
            JsonParser jsonParser = new JsonParser();
            return jsonParser.parse(message).getAsJsonObject();
        } catch (JsonSyntaxException | JsonIOException | IllegalStateException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.BAD_JSON_FORMAT);
        }
    }

    public static JsonObject toJson(InputStream inputStream) throws SamsungCloudException {

        // Both readers close when parsing ends, which also closes the caller's stream. An
        // IOException, such as one from close, maps to IO_EXCEPTION.
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                JsonReader jsonReader = new JsonReader(inputStreamReader)) {

            JsonParser jsonParser = new JsonParser();
            return jsonParser.parse(jsonReader).getAsJsonObject();
        } catch (JsonSyntaxException | JsonIOException | IllegalStateException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.BAD_JSON_FORMAT);
        } catch (IOException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.IO_EXCEPTION);
        }
    }

    public static JsonArray toJsonArray(List<String> filePaths) throws SamsungCloudException {

        try {
            JsonArray jsonArray = new JsonArray();

            // Paths keep their list order, and each is added as a JSON string.
            for (String path : filePaths) {
                jsonArray.add(path);
            }

            return jsonArray;

        } catch (JsonSyntaxException | JsonIOException | IllegalStateException e) {
            throw new SamsungCloudException(e, SamsungCloudException.Code.BAD_FORMAT);
        }
    }

    public static JsonArray toJsonArray(String message) throws SamsungCloudException {

        try {
            JsonParser jsonParser = new JsonParser();
            return jsonParser.parse(message).getAsJsonArray();
        } catch (JsonSyntaxException | JsonIOException | IllegalStateException e) {
            // A valid non-array text such as "{}" also lands here, with BAD_FORMAT.
            throw new SamsungCloudException(e, SamsungCloudException.Code.BAD_FORMAT);
        }
    }
}
