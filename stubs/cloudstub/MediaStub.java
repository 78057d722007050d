// Stand-in for the media area of the cloud service: photos, their binaries, trash, changes, service status and setting records, in memory.
package cloudstub;

import cloudstub.CloudStubServer.Failure;
import static cloudstub.CloudStubServer.json;
import static cloudstub.CloudStubServer.sha256Hex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One photo library per user (x-sc-uid). A photo is the JSON it was created with, merged with
 * later updates, plus "photoId", "trashed" and "modifiedTime" (the stand-in's, strictly rising
 * with each change); "hash" names its binary once one is uploaded. A photo deleted for good stays
 * as {"photoId", "deleted": true, "modifiedTime"} for the changes.
 *
 * <p>Paths under /media/v1/photos: "" (POST create; GET the latest, newest first, count and
 * pageToken), {id} (PUT), {id}/binary|thumbnail (GET bytes; the thumbnail is the binary itself),
 * {id}/stream|downloadUrl (GET {"url","expiry"}), {id}/orientation|location (POST, merged),
 * delete, get, trashes/restore, trashes/permanentlyDelete (POST {"list":[{"photoId"}..]}),
 * trashes (DELETE empties), services (GET, PATCH merged), binaries/tokens?photoId= (POST
 * {"size","hash",..}: "free" and the upload "url", or rcode 100001 when that binary is kept
 * already) and binaries/uploads/{token} (PUT with Content-Range; a part answers its
 * "content_range" and "url", the whole binary its "hash"). Also /media/v2/photos/changes
 * (GET modifiedAfter, pageToken, count, includeDetail) and /media/v1/settings/history (POST
 * {"list":[..]} adds records). Lists carry "nextPageToken" while more follow.
 */
public class MediaStub {

    /** No such photo, binary or upload (the SDK names 400108305 FILE_DOES_NOT_EXIST). */
    public static final int RCODE_NOT_FOUND = 108305;
    /** An upload whose range or content does not match (the SDK's INVALID_UPLOAD_SIGNATURE). */
    public static final int RCODE_BAD_UPLOAD = 108114;
    /** A request the media area does not take. */
    public static final int RCODE_BAD_REQUEST = 108400;
    /** No user id. */
    public static final int RCODE_NO_ACCOUNT = 108401;
    /** The upload check's answer when the binary is kept already. */
    public static final int RCODE_BINARY_EXISTS = 100001;

    /** Bytes each user may store; the upload check answers what is left as "free". */
    public volatile long capacity = 15L << 30;
    /** The most bytes one upload PUT keeps; the rest of its body is dropped. */
    public volatile long uploadChunk = Long.MAX_VALUE;

    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-");
    private static final List<String> NAMED = Arrays.asList("delete", "get", "binaries", "services", "trashes", "changes");

    private final CloudStubServer server;
    private final Map<String, Library> libraries = new HashMap<>();
    private long lastId;
    private long clock;

    private static class Upload {
        String photoId;
        String hash;
        long size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private static class Library {
        final Map<String, JsonObject> photos = new LinkedHashMap<>();
        final Map<String, byte[]> binaries = new HashMap<>();
        final Map<String, Upload> uploads = new HashMap<>();
        final JsonObject serviceStatus = new JsonObject();
        final JsonArray settingRecords = new JsonArray();

        Library() {
            serviceStatus.addProperty("status", "on");
        }
    }

    public MediaStub(CloudStubServer server) {
        this.server = server;
        server.route("/media/v1/photos", this::serve);
        server.route("/media/v2/photos/changes", this::serve);
        server.route("/media/v1/settings/history", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String uid = exchange.getRequestHeaders().getFirst("x-sc-uid");
        String[] path = exchange.getRequestURI().getRawPath().substring("/media/".length()).split("/");
        Map<String, String> query = CloudStubServer.query(exchange);
        byte[] body = CloudStubServer.readBody(exchange);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        try {
            Object reply;
            synchronized (this) {
                if (uid == null || uid.isEmpty()) {
                    throw new Failure(401, RCODE_NO_ACCOUNT, "No user id.");
                }
                reply = answer(library(uid), exchange.getRequestMethod(), path, query, body, range);
            }
            if (reply instanceof byte[]) {
                CloudStubServer.sendBytes(exchange, (byte[]) reply, "application/octet-stream");
            } else {
                CloudStubServer.sendJson(exchange, 200, (JsonObject) reply);
            }
        } catch (Failure failure) {
            CloudStubServer.sendError(exchange, failure.status, failure.rcode, failure.getMessage());
        }
    }

    private Object answer(Library library, String method, String[] path, Map<String, String> query, byte[] body,
                          String range) {
        // the request's pattern, with the photo id or upload token as '*'
        String[] parts = path.clone();
        String id = null;
        if (parts.length > 2 && !NAMED.contains(parts[2])) {
            id = parts[2];
            parts[2] = "*";
        } else if (parts.length > 4 && "uploads".equals(parts[3])) {
            id = parts[4];
            parts[4] = "*";
        }
        switch (method + " " + String.join(" ", parts)) {
            case "POST v1 photos":
                return create(library, json(body));
            case "GET v1 photos":
                List<JsonObject> latest = photos(library, false);
                latest.sort(Comparator.comparingLong(photo -> -photo.get("modifiedTime").getAsLong()));
                return page(latest, query);
            case "PUT v1 photos *":
            case "POST v1 photos * orientation":
            case "POST v1 photos * location":
                return merge(live(library, id), json(body));
            case "GET v1 photos * binary":
            case "GET v1 photos * thumbnail":
                return binary(library, live(library, id));
            case "GET v1 photos * stream":
            case "GET v1 photos * downloadUrl":
                binary(library, live(library, id));
                JsonObject url = new JsonObject();
                url.addProperty("url", server.baseUrl() + "/media/v1/photos/" + id + "/binary");
                url.addProperty("expiry", System.currentTimeMillis() + 3600000L);
                return url;
            case "POST v1 photos get":
                List<JsonObject> found = new ArrayList<>();
                for (String photoId : ids(json(body))) {
                    JsonObject photo = library.photos.get(photoId);
                    if (photo != null && !photo.has("deleted")) {
                        found.add(photo);
                    }
                }
                return list(found);
            case "POST v1 photos delete":
                return trash(library, ids(json(body)), true);
            case "POST v1 photos trashes restore":
                return trash(library, ids(json(body)), false);
            case "POST v1 photos trashes permanentlyDelete":
                return list(deleteForGood(library, ids(json(body))));
            case "DELETE v1 photos trashes":
                List<String> trashed = new ArrayList<>();
                for (JsonObject photo : photos(library, true)) {
                    trashed.add(photo.get("photoId").getAsString());
                }
                return list(deleteForGood(library, trashed));
            case "GET v1 photos services":
                return library.serviceStatus;
            case "PATCH v1 photos services":
                return merge(library.serviceStatus, json(body));
            case "POST v1 photos binaries tokens":
                return uploadCheck(library, query.get("photoId"), json(body));
            case "PUT v1 photos binaries uploads *":
                return upload(library, id, body, range);
            case "GET v2 photos changes":
                return changes(library, query);
            case "POST v1 settings history":
                library.settingRecords.addAll(json(body).getAsJsonArray("list"));
                JsonObject count = new JsonObject();
                count.addProperty("count", library.settingRecords.size());
                return count;
            default:
                throw new Failure(400, RCODE_BAD_REQUEST, method + " " + String.join("/", path) + " is not a media request.");
        }
    }

    private JsonObject create(Library library, JsonObject body) {
        JsonObject photo = body.deepCopy();
        photo.addProperty("photoId", "photo" + (++lastId));
        photo.addProperty("trashed", false);
        photo.addProperty("modifiedTime", tick());
        library.photos.put(photo.get("photoId").getAsString(), photo);
        return photo;
    }

    /** Writes the fields of body over those of target, but for the stand-in's own; a photo is changed by it. */
    private JsonObject merge(JsonObject target, JsonObject body) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!Arrays.asList("photoId", "trashed", "modifiedTime").contains(field.getKey())) {
                target.add(field.getKey(), field.getValue());
            }
        }
        if (target.has("photoId")) {
            target.addProperty("modifiedTime", tick());
        }
        return target;
    }

    private JsonObject trash(Library library, List<String> ids, boolean trashed) {
        List<JsonObject> changed = new ArrayList<>();
        for (String id : ids) {
            JsonObject photo = find(library, id);
            if (photo.get("trashed").getAsBoolean() != trashed) {
                photo.addProperty("trashed", trashed);
                photo.addProperty("modifiedTime", tick());
                changed.add(photo);
            }
        }
        return list(changed);
    }

    /** Only photos in the trash are deleted for good. */
    private List<JsonObject> deleteForGood(Library library, List<String> ids) {
        List<JsonObject> deleted = new ArrayList<>();
        for (String id : ids) {
            if (find(library, id).get("trashed").getAsBoolean()) {
                JsonObject gone = new JsonObject();
                gone.addProperty("photoId", id);
                gone.addProperty("deleted", true);
                gone.addProperty("modifiedTime", tick());
                library.photos.put(id, gone);
                deleted.add(gone);
            }
        }
        return deleted;
    }

    private byte[] binary(Library library, JsonObject photo) {
        byte[] data = photo.has("hash") ? library.binaries.get(photo.get("hash").getAsString()) : null;
        if (data == null) {
            throw new Failure(400, RCODE_NOT_FOUND, "The photo " + photo.get("photoId").getAsString() + " has no binary.");
        }
        return data;
    }

    private JsonObject uploadCheck(Library library, String photoId, JsonObject body) {
        if (photoId != null) {
            live(library, photoId);
        }
        if (!body.has("hash") || !body.has("size")) {
            throw new Failure(400, RCODE_BAD_REQUEST, "An upload needs its hash and size.");
        }
        long used = 0;
        for (byte[] data : library.binaries.values()) {
            used += data.length;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("free", capacity - used);
        String hash = body.get("hash").getAsString();
        if (library.binaries.containsKey(hash)) {
            attach(library, photoId, hash);
            reply.addProperty("rcode", RCODE_BINARY_EXISTS);
            return reply;
        }
        Upload upload = new Upload();
        upload.photoId = photoId;
        upload.hash = hash;
        upload.size = body.get("size").getAsLong();
        String token = "upload" + (++lastId);
        library.uploads.put(token, upload);
        reply.addProperty("url", uploadUrl(token));
        return reply;
    }

    private JsonObject upload(Library library, String token, byte[] body, String range) {
        Upload upload = library.uploads.get(token);
        if (upload == null) {
            throw new Failure(400, RCODE_NOT_FOUND, "There is no upload " + token + ".");
        }
        Matcher matcher = CONTENT_RANGE.matcher(range == null ? "" : range);
        if (!matcher.lookingAt() || Long.parseLong(matcher.group(1)) != upload.data.size()) {
            throw new Failure(400, RCODE_BAD_UPLOAD, "The upload " + token + " goes on at byte " + upload.data.size() + ".");
        }
        upload.data.write(body, 0, (int) Math.min(body.length, Math.min(uploadChunk, upload.size - upload.data.size())));
        JsonObject reply = new JsonObject();
        if (upload.data.size() < upload.size) {
            reply.addProperty("content_range", "0-" + (upload.data.size() - 1) + "/" + upload.size);
            reply.addProperty("url", uploadUrl(token));
            return reply;
        }
        library.uploads.remove(token);
        byte[] data = upload.data.toByteArray();
        if (!sha256Hex(data).equals(upload.hash)) {
            throw new Failure(400, RCODE_BAD_UPLOAD, "The upload " + token + " does not match its hash.");
        }
        library.binaries.put(upload.hash, data);
        attach(library, upload.photoId, upload.hash);
        reply.addProperty("hash", upload.hash);
        return reply;
    }

    private void attach(Library library, String photoId, String hash) {
        if (photoId != null) {
            JsonObject photo = live(library, photoId);
            photo.addProperty("hash", hash);
            photo.addProperty("size", library.binaries.get(hash).length);
            photo.addProperty("modifiedTime", tick());
        }
    }

    private JsonObject changes(Library library, Map<String, String> query) {
        long after = query.containsKey("modifiedAfter") ? Long.parseLong(query.get("modifiedAfter")) : Long.MIN_VALUE;
        boolean detail = "true".equals(query.get("includeDetail"));
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject photo : library.photos.values()) {
            if (photo.get("modifiedTime").getAsLong() > after) {
                JsonObject change = photo;
                if (!detail) {
                    change = new JsonObject();
                    for (String field : new String[] {"photoId", "trashed", "deleted", "modifiedTime"}) {
                        if (photo.has(field)) {
                            change.add(field, photo.get(field));
                        }
                    }
                }
                changed.add(change);
            }
        }
        changed.sort(Comparator.comparingLong(photo -> photo.get("modifiedTime").getAsLong()));
        JsonObject reply = page(changed, query);
        reply.addProperty("serverTimestamp", tick());
        return reply;
    }

    private static JsonObject page(List<JsonObject> photos, Map<String, String> query) {
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : photos.size();
        int to = Math.min(photos.size(), from + count);
        JsonObject reply = list(photos.subList(Math.min(from, to), to));
        if (to < photos.size()) {
            reply.addProperty("nextPageToken", Integer.toString(to));
        }
        return reply;
    }

    private static JsonObject list(List<JsonObject> photos) {
        JsonArray list = new JsonArray();
        for (JsonObject photo : photos) {
            list.add(photo);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** The photos not deleted for good, in the trash or out of it. */
    private static List<JsonObject> photos(Library library, boolean trashed) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject photo : library.photos.values()) {
            if (!photo.has("deleted") && photo.get("trashed").getAsBoolean() == trashed) {
                found.add(photo);
            }
        }
        return found;
    }

    /** The photo, in the trash or not. */
    private static JsonObject find(Library library, String id) {
        JsonObject photo = library.photos.get(id);
        if (photo == null || photo.has("deleted")) {
            throw new Failure(400, RCODE_NOT_FOUND, "There is no photo " + id + ".");
        }
        return photo;
    }

    /** The photo, when it is not in the trash. */
    private static JsonObject live(Library library, String id) {
        JsonObject photo = find(library, id);
        if (photo.get("trashed").getAsBoolean()) {
            throw new Failure(400, RCODE_NOT_FOUND, "The photo " + id + " is in the trash.");
        }
        return photo;
    }

    /** The photo ids of a {"list":[{"photoId":..}..]} body. */
    private static List<String> ids(JsonObject body) {
        if (!body.has("list") || !body.get("list").isJsonArray()) {
            throw new Failure(400, RCODE_BAD_REQUEST, "The body has no list array.");
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement each : body.getAsJsonArray("list")) {
            ids.add(each.getAsJsonObject().get("photoId").getAsString());
        }
        return ids;
    }

    private String uploadUrl(String token) {
        return server.baseUrl() + "/media/v1/photos/binaries/uploads/" + token;
    }

    private Library library(String uid) {
        return libraries.computeIfAbsent(uid, user -> new Library());
    }

    /** The stand-in's clock: now, but always past the last time it gave. */
    private long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }
}
