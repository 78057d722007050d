// Stand-in for the drive area of the cloud service: folders, files, binaries, trash, search, changes and batches, in memory.
package cloudstub;

import cloudstub.CloudStubServer.Failure;
import static cloudstub.CloudStubServer.sha256Hex;
import static cloudstub.CloudStubServer.decode;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One drive per user (x-sc-uid): items with ids ("root" is the root folder), binaries kept by
 * their SHA-256 hash, upload sessions, and a log of every change. Each change gives the item a new
 * revision and token; a request with an ifMatch other than the item's token is refused. Lists come
 * in pages of {@link #pageSize} (or the limit asked for) with "nextOffset" while more follow.
 *
 * <p>Paths under /drive/v1: files (POST create, GET list), files/{id} (GET, PATCH, DELETE),
 * files/{id}/children|binary|thumbnail (GET), files/{id}/restore (POST), trash/files (GET, DELETE
 * empties), trash/files/{id}[/thumbnail] (GET), changes?startChangePoint= and changes/point (GET),
 * search (POST), batch (POST multipart/mixed), binaries/tokens (POST upload check),
 * binaries/tokens/{token} (GET what an upload holds) and binaries/uploads/{token} (PUT, the signed
 * upload URL; a short upload is answered 308 with its content_range and url).
 */
public class DriveStub implements QuotaSource {

    public static final String ROOT = "root";
    /** No such item, or it is in the trash (the SDK names 400108305 FILE_DOES_NOT_EXIST). */
    public static final int RCODE_NOT_FOUND = 108305;
    /** The ifMatch token is not the item's current one (the SDK's REQUESTS_CONFLICT, 400364104). */
    public static final int RCODE_CONFLICT = 364104;
    /** A checksum, upload range or uploaded content that does not match. */
    public static final int RCODE_BAD_UPLOAD = 108114;
    /** A request the drive does not take (a bad path, field or target). */
    public static final int RCODE_BAD_REQUEST = 108400;
    /** No access token or user id. */
    public static final int RCODE_NO_ACCOUNT = 108401;
    /** An upload cut short by {@link #interruptUploadAt}. */
    public static final int RCODE_INTERRUPTED = 108503;
    /** The upload check's answer when the binary is stored already. */
    public static final int RCODE_BINARY_EXISTS = 100001;
    /** A file made past the {@link #capacity} (the SDK's QUOTA_FULL, 400020003). */
    public static final int RCODE_QUOTA_FULL = 20003;

    /** Items per list page when no limit is asked for. */
    public volatile int pageSize = 100;
    /** Bytes each user may store; the upload check answers what is left as "free", and a file made past it is refused. */
    public volatile long capacity = 15L << 30;
    /** The most bytes one upload PUT stores; the rest of its body is dropped and it is answered 308. */
    public volatile long uploadChunk = Long.MAX_VALUE;

    private static final Gson GSON = new Gson();
    private static final String BOUNDARY = "batch_stub";
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-");
    private static final Pattern MULTIPART_BOUNDARY = Pattern.compile("boundary=([^;\\s]+)");

    private final CloudStubServer server;
    private final Map<String, Drive> drives = new HashMap<>();
    private long interruptAt = -1;

    public DriveStub(CloudStubServer server) {
        this.server = server;
        server.route("/drive/v1/", this::serve);
    }

    /** The next upload PUT stores the bytes before this offset of the file, then fails with 503. */
    public synchronized void interruptUploadAt(long offset) {
        interruptAt = offset;
    }

    /** The total size of the user's files that are not deleted for good (those in the trash count). */
    public synchronized long usedBytes(String uid) {
        Drive drive = drives.get(uid);
        long used = 0;
        if (drive != null) {
            for (Item item : drive.items.values()) {
                used += item.size == null ? 0 : item.size;
            }
        }
        return used;
    }

    /** The drive counts against the quota as one container, "drive". */
    @Override
    public synchronized Map<String, Use> usage(String uid) {
        Drive drive = drives.get(uid);
        Map<String, Use> usage = new HashMap<>();
        if (drive != null && !drive.items.isEmpty()) {
            usage.put("drive", new Use(drive.items.size(), usedBytes(uid)));
        }
        return usage;
    }

    // ---- the store ----

    /** Field names as in the JSON the drive answers with. */
    private static class Item {
        String fileId;
        String name;
        String type;
        String parent;
        String mimeType;
        Long size;
        String hash;
        String token;
        String revision;
        long createdTime;
        long modifiedTime;
        long serverModifiedTime;
        boolean trashed;
        long trashedTime;
        boolean permanentlyDeleted;
        boolean restoreAllowed;
        boolean favorite;
        List<String> tags = new ArrayList<>();
    }

    private static class Upload {
        String hash;
        String contentType;
        long size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private static class Change {
        final long seq;
        final String deviceId;
        final JsonObject file;

        Change(long seq, String deviceId, JsonObject file) {
            this.seq = seq;
            this.deviceId = deviceId;
            this.file = file;
        }
    }

    private static class Drive {
        final Map<String, Item> items = new LinkedHashMap<>();
        final Map<String, byte[]> binaries = new HashMap<>();
        final Map<String, String> binaryTypes = new HashMap<>();
        final Map<String, Upload> uploads = new HashMap<>();
        final List<Change> changes = new ArrayList<>();
        final Item root = new Item();
        long seq;
        long lastId;

        Drive() {
            root.fileId = ROOT;
            root.type = "folder";
        }
    }

    /** One request, sent alone or as a part of a batch. */
    private static class Call {
        String method;
        String path;
        Map<String, String> query;
        byte[] body;
        String uid;
        String deviceId;
        String accessToken;
        String contentType;
        String contentRange;
    }

    private static class Reply {
        int status = 200;
        JsonElement json;
        byte[] bytes;
        String contentType;

        static Reply json(int status, JsonElement json) {
            Reply reply = new Reply();
            reply.status = status;
            reply.json = json;
            return reply;
        }

        static Reply bytes(byte[] bytes, String contentType) {
            Reply reply = new Reply();
            reply.bytes = bytes;
            reply.contentType = contentType;
            return reply;
        }
    }

    // ---- requests ----

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getRawPath();
        call.query = query(exchange.getRequestURI().getRawQuery());
        call.body = CloudStubServer.readBody(exchange);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        call.accessToken = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
        call.uid = exchange.getRequestHeaders().getFirst("x-sc-uid");
        call.deviceId = exchange.getRequestHeaders().getFirst("x-sc-did");
        call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        call.contentRange = exchange.getRequestHeaders().getFirst("Content-Range");

        Reply reply = answer(call);
        if (reply.bytes != null) {
            CloudStubServer.sendBytes(exchange, reply.bytes, reply.contentType);
        } else {
            CloudStubServer.sendJson(exchange, reply.status, reply.json);
        }
    }

    private synchronized Reply answer(Call call) {
        try {
            if (isEmpty(call.accessToken) || isEmpty(call.uid)) {
                throw new Failure(401, RCODE_NO_ACCOUNT, "No access token or user id.");
            }
            Drive drive = drives.computeIfAbsent(call.uid, uid -> new Drive());
            String[] path = call.path.substring("/drive/v1/".length()).split("/");
            // the request's pattern, with the id (file id or upload token) as '*'
            int idAt = "files".equals(path[0]) ? 1 : 2;
            String id = path.length > idAt ? path[idAt] : null;
            StringBuilder pattern = new StringBuilder(call.method);
            for (int i = 0; i < path.length; i++) {
                pattern.append(' ').append(i == idAt ? "*" : path[i]);
            }
            switch (pattern.toString()) {
                case "POST files":
                    return ok(create(drive, call));
                case "GET files":
                    return ok(page(visibleItems(drive, null), call.query, "files", limit(call), drive));
                case "GET files *":
                    return ok(meta(call, find(drive, id)));
                case "PATCH files *":
                    return ok(update(drive, call, id));
                case "DELETE files *":
                    return ok(delete(drive, call, id));
                case "GET files * children":
                    return ok(children(drive, call, id));
                case "GET files * binary":
                case "GET files * thumbnail":
                    return binary(drive, live(drive, id));
                case "POST files * restore":
                    return ok(restore(drive, call, id));
                case "GET trash files":
                    return ok(page(trashed(drive, "true".equals(call.query.get("restoreAllowedOnly"))), call.query, "files", pageSize, null));
                case "DELETE trash files":
                    for (Item item : trashed(drive, false)) {
                        remove(drive, item, call.deviceId);
                    }
                    return ok(new JsonObject());
                case "GET trash files *":
                    return ok(json(inTrash(drive, id)));
                case "GET trash files * thumbnail":
                    return binary(drive, inTrash(drive, id));
                case "GET changes":
                    return ok(changes(drive, call));
                case "GET changes point":
                    JsonObject point = new JsonObject();
                    point.addProperty("nextChangePoint", Long.toString(drive.seq));
                    return ok(point);
                case "POST search":
                    return ok(search(drive, call));
                case "POST batch":
                    return batch(call);
                case "POST binaries tokens":
                    return ok(uploadCheck(drive, call));
                case "GET binaries tokens *":
                    return ok(uploadState(session(drive, id), id));
                case "PUT binaries uploads *":
                    return upload(drive, call, id);
                default:
                    break;
            }
            throw new Failure(400, RCODE_BAD_REQUEST, call.method + " " + call.path + " is not a drive request.");
        } catch (Failure failure) {
            JsonObject error = new JsonObject();
            error.addProperty("rcode", failure.rcode);
            error.addProperty("rmsg", failure.getMessage());
            return Reply.json(failure.status, error);
        }
    }

    private JsonObject create(Drive drive, Call call) {
        JsonObject body = body(call);
        String name = string(body, "name");
        if (isEmpty(name)) {
            throw new Failure(400, RCODE_BAD_REQUEST, "A name is needed.");
        }
        Item item = new Item();
        item.fileId = "F" + (++drive.lastId);
        item.name = name;
        item.parent = folder(drive, string(body, "parent")).fileId;
        item.type = "folder";
        if (body.has("hash")) {
            setContent(drive, item, string(body, "hash"));
            if (usedBytes(call.uid) + item.size > capacity) {
                throw new Failure(400, RCODE_QUOTA_FULL, "The copy does not fit in the quota.");
            }
        }
        if (body.has("tags")) {
            item.tags = tags(body);
        }
        if (body.has("favorite")) {
            item.favorite = body.get("favorite").getAsBoolean();
        }
        item.createdTime = System.currentTimeMillis();
        drive.items.put(item.fileId, item);
        return changed(drive, item, call.deviceId);
    }

    private JsonObject meta(Call call, Item item) {
        JsonObject json = json(item);
        String select = call.query.get("select");
        if (select != null && select.contains("@binaryUrl") && "file".equals(item.type)) {
            json.addProperty("@binaryUrl", server.baseUrl() + "/drive/v1/files/" + item.fileId + "/binary");
        }
        return json;
    }

    private JsonObject update(Drive drive, Call call, String id) {
        Item item = changeable(drive, call, live(drive, id));
        JsonObject body = body(call);
        if (body.has("parent")) {
            item.parent = folder(drive, string(body, "parent")).fileId;
        }
        if (body.has("name")) {
            if (isEmpty(string(body, "name"))) {
                throw new Failure(400, RCODE_BAD_REQUEST, "A name is needed.");
            }
            item.name = string(body, "name");
        }
        if (body.has("tags")) {
            item.tags = tags(body);
        }
        if (body.has("favorite")) {
            item.favorite = body.get("favorite").getAsBoolean();
        }
        if (body.has("hash")) {
            setContent(drive, item, string(body, "hash"));
        }
        return changed(drive, item, call.deviceId);
    }

    /** Without "permanently" the item goes to the trash; "forced" deletes it, "trashedOnly" only from the trash. */
    private JsonObject delete(Drive drive, Call call, String id) {
        String permanently = call.query.get("permanently");
        if (permanently == null) {
            Item item = changeable(drive, call, live(drive, id));
            item.trashed = true;
            item.trashedTime = System.currentTimeMillis();
            item.restoreAllowed = true;
            return changed(drive, item, call.deviceId);
        }
        Item item = changeable(drive, call, "trashedOnly".equals(permanently) ? inTrash(drive, id) : find(drive, id));
        return remove(drive, item, call.deviceId);
    }

    private JsonObject restore(Drive drive, Call call, String id) {
        Item item = changeable(drive, call, inTrash(drive, id));
        item.trashed = false;
        item.trashedTime = 0;
        item.restoreAllowed = false;
        return changed(drive, item, call.deviceId);
    }

    private JsonObject children(Drive drive, Call call, String id) {
        String parent = folder(drive, id).fileId;
        List<Item> children = visibleItems(drive, parent);
        children.sort(order(call.query.get("orderBy")));
        return page(children, call.query, "files", pageSize, null);
    }

    private Reply binary(Drive drive, Item item) {
        if (!"file".equals(item.type)) {
            throw new Failure(400, RCODE_BAD_REQUEST, item.fileId + " is not a file.");
        }
        // the stand-in has no image scaler: a thumbnail is the stored content
        return Reply.bytes(drive.binaries.get(item.hash), item.mimeType == null ? "application/octet-stream" : item.mimeType);
    }

    /** The latest state of each item changed after startChangePoint, in the order of their last change. */
    private JsonObject changes(Drive drive, Call call) {
        String start = call.query.get("startChangePoint");
        if (isEmpty(start)) {
            throw new Failure(400, RCODE_BAD_REQUEST, "startChangePoint is needed.");
        }
        long from = Long.parseLong(start);
        boolean excludeOwn = "true".equals(call.query.get("excludeOwnChanges"));
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (Change change : drive.changes) {
            if (change.seq > from && !(excludeOwn && change.deviceId != null && change.deviceId.equals(call.deviceId))) {
                String fileId = change.file.get("fileId").getAsString();
                latest.remove(fileId);
                latest.put(fileId, change.file);
            }
        }
        JsonObject page = page(new ArrayList<>(latest.values()), call.query, "changes", pageSize);
        page.addProperty("nextChangePoint", Long.toString(drive.seq));
        return page;
    }

    /** "name" matches a part of the name in any case; "_category" is "folder" or the mime type's first part ("image", "text", ...). */
    private JsonObject search(Drive drive, Call call) {
        JsonObject query = body(call).getAsJsonObject("query");
        String field = string(query, "field");
        String value = string(query, "value");
        List<Item> found = new ArrayList<>();
        for (Item item : visibleItems(drive, null)) {
            if ("name".equals(field) ? item.name.toLowerCase().contains(value.toLowerCase()) : category(item).equals(value)) {
                found.add(item);
            }
        }
        return page(found, call.query, "files", pageSize, null);
    }

    private JsonObject uploadCheck(Drive drive, Call call) {
        JsonObject body = body(call);
        String hash = string(body, "hash");
        if (hash == null || !CloudStubServer.sha256Hex(hash + call.accessToken).equals(string(body, "checksum"))) {
            throw new Failure(400, RCODE_BAD_UPLOAD, "The checksum does not match.");
        }
        if (call.query.containsKey("fileId")) {
            live(drive, call.query.get("fileId"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("free", capacity - usedBytes(call.uid));
        if (drive.binaries.containsKey(hash)) {
            reply.addProperty("rcode", RCODE_BINARY_EXISTS);
            return reply;
        }
        Upload upload = new Upload();
        upload.hash = hash;
        upload.size = body.get("size").getAsLong();
        upload.contentType = string(body, "content_type");
        String token = UUID.randomUUID().toString().replace("-", "");
        drive.uploads.put(token, upload);
        reply.addProperty("upload_token", token);
        reply.addProperty("url", uploadUrl(token));
        return reply;
    }

    /** What the upload holds so far, as "first-last/total" when it holds anything, and where it goes on. */
    private JsonObject uploadState(Upload upload, String token) {
        JsonObject state = new JsonObject();
        if (upload.data.size() > 0) {
            state.addProperty("content_range", "0-" + (upload.data.size() - 1) + "/" + upload.size);
        }
        state.addProperty("url", uploadUrl(token));
        return state;
    }

    /** Takes the bytes from the Content-Range start, which must be where the upload stands (0 starts it again). */
    private Reply upload(Drive drive, Call call, String token) {
        Upload upload = session(drive, token);
        Matcher range = CONTENT_RANGE.matcher(call.contentRange == null ? "" : call.contentRange);
        long start = range.find() ? Long.parseLong(range.group(1)) : 0;
        if (start == 0) {
            upload.data.reset();
        } else if (start != upload.data.size()) {
            throw new Failure(400, RCODE_BAD_UPLOAD, "The upload stands at byte " + upload.data.size() + ", not " + start + ".");
        }
        int keep = (int) Math.min(call.body.length, uploadChunk);
        boolean interrupted = interruptAt >= 0 && start + keep > interruptAt;
        if (interrupted) {
            keep = (int) Math.max(0, interruptAt - start);
            interruptAt = -1;
        }
        upload.data.write(call.body, 0, keep);
        if (interrupted) {
            throw new Failure(503, RCODE_INTERRUPTED, "The upload was interrupted.");
        }
        if (upload.data.size() < upload.size) {
            return Reply.json(308, uploadState(upload, token));
        }
        byte[] data = upload.data.toByteArray();
        if (!sha256Hex(data).equals(upload.hash)) {
            drive.uploads.remove(token);
            throw new Failure(400, RCODE_BAD_UPLOAD, "The content does not match its hash.");
        }
        drive.binaries.put(upload.hash, data);
        drive.binaryTypes.put(upload.hash, upload.contentType);
        return ok(new JsonObject());
    }

    /**
     * Runs each application/http part as a request of the same account and answers each in a part
     * with the same Content-ID.
     */
    private Reply batch(Call call) {
        Matcher boundary = MULTIPART_BOUNDARY.matcher(call.contentType == null ? "" : call.contentType);
        if (!boundary.find()) {
            throw new Failure(400, RCODE_BAD_REQUEST, "A batch is multipart/mixed with a boundary.");
        }
        StringBuilder out = new StringBuilder();
        for (String part : new String(call.body, StandardCharsets.UTF_8).split(Pattern.quote("--" + boundary.group(1)))) {
            if (part.trim().isEmpty() || part.startsWith("--")) {
                continue;
            }
            String[] mime = part.replaceFirst("^\r\n", "").split("\r\n\r\n", 2);
            String[] http = mime[1].split("\r\n\r\n", 2);
            String[] requestLine = http[0].split("\r\n")[0].split(" ");
            String target = requestLine[1];
            int question = target.indexOf('?');

            Call sub = new Call();
            sub.method = requestLine[0];
            sub.path = question < 0 ? target : target.substring(0, question);
            sub.query = query(question < 0 ? null : target.substring(question + 1));
            sub.body = (http.length > 1 ? http[1].replaceFirst("\r\n$", "") : "").getBytes(StandardCharsets.UTF_8);
            sub.uid = call.uid;
            sub.deviceId = call.deviceId;
            sub.accessToken = call.accessToken;
            sub.contentType = header(http[0], "Content-Type");
            Reply reply = answer(sub);

            out.append("--").append(BOUNDARY).append("\r\nContent-Type: application/http\r\nContent-ID: response-")
                    .append(header(mime[0], "Content-ID")).append("\r\n\r\nHTTP/1.1 ").append(reply.status)
                    .append(reply.status < 400 ? " OK" : " Error").append("\r\nContent-Type: application/json;charset=UTF-8\r\n\r\n")
                    .append(GSON.toJson(reply.json)).append("\r\n");
        }
        out.append("--").append(BOUNDARY).append("--\r\n");
        return Reply.bytes(out.toString().getBytes(StandardCharsets.UTF_8), "multipart/mixed; boundary=" + BOUNDARY);
    }

    // ---- helpers ----

    private JsonObject changed(Drive drive, Item item, String deviceId) {
        drive.seq++;
        item.revision = Long.toString(drive.seq);
        item.token = "tk" + drive.seq;
        item.modifiedTime = System.currentTimeMillis();
        item.serverModifiedTime = item.modifiedTime;
        JsonObject json = json(item);
        drive.changes.add(new Change(drive.seq, deviceId, json));
        return json;
    }

    /** Deletes the item and what is under it for good, each as a change. */
    private JsonObject remove(Drive drive, Item item, String deviceId) {
        for (Item child : new ArrayList<>(drive.items.values())) {
            if (item.fileId.equals(child.parent)) {
                remove(drive, child, deviceId);
            }
        }
        drive.items.remove(item.fileId);
        item.permanentlyDeleted = true;
        return changed(drive, item, deviceId);
    }

    private void setContent(Drive drive, Item item, String hash) {
        byte[] data = drive.binaries.get(hash);
        if (data == null) {
            throw new Failure(400, RCODE_NOT_FOUND, "No content has the hash " + hash + ".");
        }
        item.type = "file";
        item.hash = hash;
        item.size = (long) data.length;
        item.mimeType = drive.binaryTypes.get(hash);
    }

    private static Item find(Drive drive, String id) {
        Item item = ROOT.equals(id) ? drive.root : drive.items.get(id);
        if (item == null) {
            throw new Failure(400, RCODE_NOT_FOUND, "There is no item " + id + ".");
        }
        return item;
    }

    /** The item, when neither it nor a folder above it is in the trash. */
    private static Item live(Drive drive, String id) {
        Item item = find(drive, id);
        if (!visible(drive, item)) {
            throw new Failure(400, RCODE_NOT_FOUND, id + " is in the trash.");
        }
        return item;
    }

    private static Item inTrash(Drive drive, String id) {
        Item item = find(drive, id);
        if (!item.trashed) {
            throw new Failure(400, RCODE_NOT_FOUND, id + " is not in the trash.");
        }
        return item;
    }

    private static Item folder(Drive drive, String id) {
        Item item = live(drive, id);
        if (!"folder".equals(item.type)) {
            throw new Failure(400, RCODE_BAD_REQUEST, id + " is not a folder.");
        }
        return item;
    }

    /** The item, when the request may change it: not the root, and no stale ifMatch. */
    private static Item changeable(Drive drive, Call call, Item item) {
        if (item == drive.root) {
            throw new Failure(400, RCODE_BAD_REQUEST, "The root folder does not change.");
        }
        String ifMatch = call.query.get("ifMatch");
        if (ifMatch != null && !ifMatch.equals(item.token)) {
            throw new Failure(400, RCODE_CONFLICT, item.fileId + " has changed since token " + ifMatch + ".");
        }
        return item;
    }

    private static boolean visible(Drive drive, Item item) {
        for (Item at = item; at != null && at != drive.root; at = drive.items.get(at.parent)) {
            if (at.trashed) {
                return false;
            }
        }
        return true;
    }

    /** The items outside the trash, all or those in one folder. */
    private static List<Item> visibleItems(Drive drive, String parent) {
        List<Item> items = new ArrayList<>();
        for (Item item : drive.items.values()) {
            if ((parent == null || parent.equals(item.parent)) && visible(drive, item)) {
                items.add(item);
            }
        }
        return items;
    }

    private static List<Item> trashed(Drive drive, boolean restoreAllowedOnly) {
        List<Item> items = new ArrayList<>();
        for (Item item : drive.items.values()) {
            if (item.trashed && (item.restoreAllowed || !restoreAllowedOnly)) {
                items.add(item);
            }
        }
        return items;
    }

    private int limit(Call call) {
        String limit = call.query.get("limit");
        return limit == null || Integer.parseInt(limit) <= 0 ? pageSize : Integer.parseInt(limit);
    }

    /** One page from "offset" on, with "nextOffset" while more follow (and the change point when a drive is given). */
    private JsonObject page(List<Item> items, Map<String, String> query, String key, int size, Drive drive) {
        List<JsonObject> json = new ArrayList<>();
        for (Item item : items) {
            json.add(json(item));
        }
        JsonObject page = page(json, query, key, size);
        if (drive != null) {
            page.addProperty("nextChangePoint", Long.toString(drive.seq));
        }
        return page;
    }

    private static JsonObject page(List<JsonObject> items, Map<String, String> query, String key, int size) {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int end = Math.min(items.size(), offset + size);
        JsonArray array = new JsonArray();
        for (int i = offset; i < end; i++) {
            array.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.add(key, array);
        if (end < items.size()) {
            page.addProperty("nextOffset", Integer.toString(end));
        }
        return page;
    }

    /** "field dir, field dir" over the item's JSON fields; numbers sort by value. */
    private static Comparator<Item> order(String orderBy) {
        Comparator<Item> order = (a, b) -> 0;
        if (orderBy != null) {
            for (String key : orderBy.split(",")) {
                final String[] part = key.trim().split("\\s+");
                Comparator<Item> next = Comparator.comparing(item -> sortKey(item, part[0]));
                order = order.thenComparing(part.length > 1 && part[1].equalsIgnoreCase("desc") ? next.reversed() : next);
            }
        }
        return order;
    }

    private static String sortKey(Item item, String field) {
        JsonElement value = json(item).get(field);
        if (value == null || !value.isJsonPrimitive()) {
            return "";
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isNumber() ? String.format("%019d", primitive.getAsLong()) : primitive.getAsString();
    }

    private static String category(Item item) {
        if ("folder".equals(item.type)) {
            return "folder";
        }
        return item.mimeType == null ? "" : item.mimeType.split("/")[0];
    }

    private static Upload session(Drive drive, String token) {
        Upload upload = drive.uploads.get(token);
        if (upload == null) {
            throw new Failure(400, RCODE_NOT_FOUND, "There is no upload " + token + ".");
        }
        return upload;
    }

    private String uploadUrl(String token) {
        return server.baseUrl() + "/drive/v1/binaries/uploads/" + token;
    }

    private static Reply ok(JsonObject json) {
        return Reply.json(200, json);
    }

    private static JsonObject json(Item item) {
        return GSON.toJsonTree(item).getAsJsonObject();
    }

    private static JsonObject body(Call call) {
        return CloudStubServer.json(call.body);
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static List<String> tags(JsonObject body) {
        List<String> tags = new ArrayList<>();
        for (JsonElement tag : body.getAsJsonArray("tags")) {
            tags.add(tag.getAsString());
        }
        return tags;
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
