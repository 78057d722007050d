// Stand-in for the data (common sync) area of the cloud service: tables of records and the blobs they refer to.
package cloudstub;

import static cloudstub.CloudStubServer.sha256Hex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps tables of records keyed by record_id, each with its last change time, the device that made
 * it and a deletion mark; each table has a version (the highest written with) and an init timestamp
 * (when it was last cleared). Blobs are kept by their SHA-256 hash. All paths are under /data/v2/:
 * <ul>
 * <li>POST clear: clears the tables in "table_names", answers meta.init_timestamp;</li>
 * <li>GET {table}?changed_after&amp;include_deleted_items&amp;include_own_changes[&amp;offset]: one page of
 * the records changed after that time (meta.next_offset only while more follow);</li>
 * <li>GET {table}?record_id=a,b: those records whole;</li>
 * <li>PUT {table}?table_ver&amp;partial_update: writes (or, partly, updates) "records";</li>
 * <li>POST {table}?action=delete&amp;condition=A lt B: deletes each record whose field A is below the
 * given B;</li>
 * <li>POST {table}/blobs: the upload check of a blob (hash, checksum, size); POST {table}/refs: the
 * blobs that records refer to, with download urls;</li>
 * <li>PUT blobs/uploads/{token}: a resumable upload; GET blobs/{hash}: a download.</li>
 * </ul>
 * Upload and delete answer the records that failed in "records", each with its rcode. So no table
 * may be named "clear" or "blobs".
 */
public class DataStub {

    public static final String PATH = "/data/v2/";

    /** A record without record_id, or a request without its parameters or with a bad body. */
    public static final int RCODE_BAD_REQUEST = 20001;
    /** No such (undeleted) record, blob or upload. */
    public static final int RCODE_NOT_FOUND = 20002;
    /** A delete whose condition does not hold: the record changed after the given time. */
    public static final int RCODE_CONDITION_FAILED = 20003;
    /** The checksum of an upload check is not SHA-256 hex of hash + access token. */
    public static final int RCODE_BAD_CHECKSUM = 20004;
    /** A part of an upload that does not start where the server's bytes end, or bytes that do not match the hash. */
    public static final int RCODE_BAD_UPLOAD = 20005;
    /** A download url whose time is up. */
    public static final int RCODE_EXPIRED = 20006;
    /** The upload check's answer when the server has the blob already. */
    public static final int RCODE_ALREADY_STORED = 100001;

    /** How long a download url (one that is not static) lasts, in seconds. */
    public static final int URL_SECONDS = 3600;

    private static class Record {
        JsonObject body;
        long changed;
        boolean deleted;
        String deviceId;
    }

    private static class Table {
        final Map<String, Record> records = new LinkedHashMap<>();
        int version;
        long initTimestamp;
    }

    private static class Upload {
        String hash;
        long size;
        String contentType;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    private static class Blob {
        final byte[] bytes;
        final String contentType;

        Blob(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final CloudStubServer server;
    private final Map<String, Table> tables = new HashMap<>();
    private final Map<String, Blob> blobs = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int pageSize = 500;
    private int chunkSize = Integer.MAX_VALUE;
    private long quota = Long.MAX_VALUE;
    private long lastTime;

    public DataStub(CloudStubServer server) {
        this.server = server;
        server.route(PATH, this::handle);
    }

    /** Records per page of a list. */
    public synchronized void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The most bytes the server keeps from one part of an upload; the rest must be sent again. */
    public synchronized void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /** The space for blobs; the upload check answers what is left of it as "free". */
    public synchronized void setQuota(long quota) {
        this.quota = quota;
    }

    /** Stores a record as if a device had written it now. */
    public synchronized void put(String tableName, JsonObject record) {
        write(table(tableName), record.get("record_id").getAsString(), record.deepCopy(), null);
    }

    /** The record as stored, or null when there is none or it is deleted. */
    public synchronized JsonObject record(String tableName, String recordId) {
        Record record = live(table(tableName), recordId);
        return record == null ? null : record.body.deepCopy();
    }

    public synchronized boolean isDeleted(String tableName, String recordId) {
        Record record = table(tableName).records.get(recordId);
        return record != null && record.deleted;
    }

    public synchronized long initTimestamp(String tableName) {
        return table(tableName).initTimestamp;
    }

    /** The blob of that hash, or null. */
    public synchronized byte[] blob(String hash) {
        Blob blob = blobs.get(hash);
        return blob == null ? null : blob.bytes.clone();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        String method = exchange.getRequestMethod();
        Map<String, String> query = CloudStubServer.query(exchange);
        if (path[0].equals("blobs") && path.length == 3 && path[1].equals("uploads") && method.equals("PUT")) {
            uploadPart(exchange, path[2]);
        } else if (path[0].equals("blobs") && path.length == 2 && method.equals("GET")) {
            download(exchange, path[1], query);
        } else if (path[0].equals("clear") && path.length == 1 && method.equals("POST")) {
            clear(exchange);
        } else if (path.length == 2 && path[1].equals("blobs") && method.equals("POST")) {
            uploadCheck(exchange);
        } else if (path.length == 2 && path[1].equals("refs") && method.equals("POST")) {
            references(exchange, table(path[0]), query);
        } else if (path.length == 1 && !path[0].isEmpty() && method.equals("GET")) {
            if (query.containsKey("record_id")) {
                getRecords(exchange, table(path[0]), query);
            } else {
                list(exchange, table(path[0]), query);
            }
        } else if (path.length == 1 && !path[0].isEmpty() && method.equals("PUT")) {
            upload(exchange, table(path[0]), query);
        } else if (path.length == 1 && !path[0].isEmpty() && method.equals("POST") && "delete".equals(query.get("action"))) {
            delete(exchange, table(path[0]), query);
        } else {
            CloudStubServer.sendError(exchange, 404, RCODE_NOT_FOUND, method + " " + exchange.getRequestURI().getPath() + " is not served");
        }
    }

    private void clear(HttpExchange exchange) throws IOException {
        JsonObject body = CloudStubServer.readJson(exchange);
        if (!body.has("table_names")) {
            CloudStubServer.sendError(exchange, 400, RCODE_BAD_REQUEST, "table_names is missing.");
            return;
        }
        long now = clock();
        for (JsonElement name : body.getAsJsonArray("table_names")) {
            Table table = table(name.getAsString());
            table.records.clear();
            table.initTimestamp = now;
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("init_timestamp", now);
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    private void list(HttpExchange exchange, Table table, Map<String, String> query) throws IOException {
        long changedAfter = Long.parseLong(query.getOrDefault("changed_after", "0"));
        boolean includeDeleted = !"false".equals(query.get("include_deleted_items"));
        boolean includeOwn = !"false".equals(query.get("include_own_changes"));
        String deviceId = exchange.getRequestHeaders().getFirst("x-sc-did");
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));

        List<Map.Entry<String, Record>> changed = new ArrayList<>();
        for (Map.Entry<String, Record> entry : table.records.entrySet()) {
            Record record = entry.getValue();
            if (record.changed > changedAfter && (includeDeleted || !record.deleted)
                    && (includeOwn || deviceId == null || !deviceId.equals(record.deviceId))) {
                changed.add(entry);
            }
        }
        changed.sort(Comparator.comparingLong(entry -> entry.getValue().changed));

        JsonArray records = new JsonArray();
        int end = Math.min(changed.size(), offset + pageSize);
        for (int i = offset; i < end; i++) {
            JsonObject recordMeta = new JsonObject();
            recordMeta.addProperty("deleted", changed.get(i).getValue().deleted);
            recordMeta.addProperty("changed_timestamp", changed.get(i).getValue().changed);
            JsonObject record = new JsonObject();
            record.addProperty("record_id", changed.get(i).getKey());
            record.add("meta", recordMeta);
            records.add(record);
        }
        JsonObject reply = new JsonObject();
        reply.add("records", records);
        reply.add("meta", meta(table, end < changed.size() ? String.valueOf(end) : null));
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    private void getRecords(HttpExchange exchange, Table table, Map<String, String> query) throws IOException {
        JsonArray records = new JsonArray();
        for (String recordId : query.get("record_id").split(",")) {
            Record record = live(table, recordId);
            if (record != null) {
                records.add(record.body.deepCopy());
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("records", records);
        if (!"false".equals(query.get("meta"))) {
            reply.add("meta", meta(table, null));
        }
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    /** Writes each record whole, or with partial_update=true sets its given fields on the stored record. */
    private void upload(HttpExchange exchange, Table table, Map<String, String> query) throws IOException {
        JsonObject body = CloudStubServer.readJson(exchange);
        if (!query.containsKey("table_ver") || !body.has("records")) {
            CloudStubServer.sendError(exchange, 400, RCODE_BAD_REQUEST, "table_ver or records is missing.");
            return;
        }
        table.version = Math.max(table.version, Integer.parseInt(query.get("table_ver")));
        boolean partial = "true".equals(query.get("partial_update"));
        String deviceId = exchange.getRequestHeaders().getFirst("x-sc-did");
        JsonArray failed = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject();
            if (!record.has("record_id")) {
                failed.add(failure(null, RCODE_BAD_REQUEST, "record_id is missing."));
                continue;
            }
            String recordId = record.get("record_id").getAsString();
            JsonObject stored = record.deepCopy();
            if (partial) {
                Record old = live(table, recordId);
                if (old == null) {
                    failed.add(failure(recordId, RCODE_NOT_FOUND, "No such record to update."));
                    continue;
                }
                stored = old.body.deepCopy();
                for (Map.Entry<String, JsonElement> field : record.entrySet()) {
                    stored.add(field.getKey(), field.getValue());
                }
            }
            write(table, recordId, stored, deviceId);
        }
        JsonObject reply = new JsonObject();
        reply.add("records", failed);
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    /** condition "A lt B": a record is deleted when its stored field A is below the B sent with it. */
    private void delete(HttpExchange exchange, Table table, Map<String, String> query) throws IOException {
        JsonObject body = CloudStubServer.readJson(exchange);
        String[] condition = query.getOrDefault("condition", "").split(" lt ");
        if (condition.length != 2 || !body.has("records")) {
            CloudStubServer.sendError(exchange, 400, RCODE_BAD_REQUEST, "condition or records is missing.");
            return;
        }
        String deviceId = exchange.getRequestHeaders().getFirst("x-sc-did");
        JsonArray failed = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("records")) {
            JsonObject item = element.getAsJsonObject();
            String recordId = item.get("record_id").getAsString();
            Record record = live(table, recordId);
            if (record == null) {
                failed.add(failure(recordId, RCODE_NOT_FOUND, "No such record to delete."));
            } else if (record.body.has(condition[0]) && item.has(condition[1])
                    && record.body.get(condition[0]).getAsLong() >= item.get(condition[1]).getAsLong()) {
                failed.add(failure(recordId, RCODE_CONDITION_FAILED, "The record changed after that time."));
            } else {
                JsonObject mark = new JsonObject();
                mark.addProperty("record_id", recordId);
                write(table, recordId, mark, deviceId).deleted = true;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("records", failed);
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    private void uploadCheck(HttpExchange exchange) throws IOException {
        JsonObject body = CloudStubServer.readJson(exchange);
        String hash = body.get("hash").getAsString();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        if (!CloudStubServer.sha256Hex(hash + token).equals(body.get("checksum").getAsString())) {
            CloudStubServer.sendError(exchange, 400, RCODE_BAD_CHECKSUM, "The checksum does not match.");
            return;
        }
        JsonObject reply = new JsonObject();
        if (blobs.containsKey(hash)) {
            reply.addProperty("rcode", RCODE_ALREADY_STORED);
        } else {
            Upload upload = new Upload();
            upload.hash = hash;
            upload.size = body.get("size").getAsLong();
            upload.contentType = body.get("content_type").getAsString();
            String uploadToken = UUID.randomUUID().toString();
            uploads.put(uploadToken, upload);
            long used = 0;
            for (Blob blob : blobs.values()) {
                used += blob.bytes.length;
            }
            reply.addProperty("free", quota - used);
            reply.addProperty("url", server.baseUrl() + PATH + "blobs/uploads/" + uploadToken);
        }
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    /**
     * Takes at most chunkSize bytes of the part. A part goes on from the bytes the server has
     * ("Content-Range: bytes a-b/total" with a equal to their count), or without that header starts
     * anew. While bytes are lacking the answer is 308 with content_range "0-{last byte held}/{size}"
     * and the url of the next part; at the end, the blob's hash.
     */
    private void uploadPart(HttpExchange exchange, String uploadToken) throws IOException {
        Upload upload = uploads.get(uploadToken);
        byte[] body = CloudStubServer.readBody(exchange);
        if (upload == null) {
            CloudStubServer.sendError(exchange, 404, RCODE_NOT_FOUND, "No such upload.");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        if (range == null) {
            upload.received.reset();
        } else if (!range.startsWith("bytes " + upload.received.size() + "-")) {
            CloudStubServer.sendError(exchange, 400, RCODE_BAD_UPLOAD, "The server has " + upload.received.size() + " bytes, not " + range);
            return;
        }
        upload.received.write(body, 0, Math.min(body.length, chunkSize));
        JsonObject reply = new JsonObject();
        if (upload.received.size() < upload.size) {
            reply.addProperty("content_range", "0-" + (upload.received.size() - 1) + "/" + upload.size);
            reply.addProperty("url", server.baseUrl() + PATH + "blobs/uploads/" + uploadToken);
            CloudStubServer.sendJson(exchange, 308, reply);
            return;
        }
        byte[] bytes = upload.received.toByteArray();
        uploads.remove(uploadToken);
        if (bytes.length != upload.size || !sha256Hex(bytes).equals(upload.hash)) {
            CloudStubServer.sendError(exchange, 400, RCODE_BAD_UPLOAD, "The bytes do not match the size and hash.");
            return;
        }
        blobs.put(upload.hash, new Blob(bytes, upload.contentType));
        reply.addProperty("hash", upload.hash);
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    private void download(HttpExchange exchange, String hash, Map<String, String> query) throws IOException {
        Blob blob = blobs.get(hash);
        if (blob == null) {
            CloudStubServer.sendError(exchange, 404, RCODE_NOT_FOUND, "No such blob.");
        } else if (query.containsKey("expires") && Long.parseLong(query.get("expires")) < System.currentTimeMillis()) {
            CloudStubServer.sendError(exchange, 403, RCODE_EXPIRED, "The url has expired.");
        } else {
            CloudStubServer.sendBytes(exchange, blob.bytes, blob.contentType);
        }
    }

    /**
     * For each record asked (by record_id alone: every field that holds the hash of a stored blob;
     * with column: hash pairs: those fields, when they hold that hash), a reference with a download
     * url. A static url does not expire (expiry 0); another lasts URL_SECONDS (the expiry).
     * download_count is the number of urls given.
     */
    private void references(HttpExchange exchange, Table table, Map<String, String> query) throws IOException {
        JsonObject body = CloudStubServer.readJson(exchange);
        boolean lasting = "static".equals(query.get("type"));
        long expires = System.currentTimeMillis() + URL_SECONDS * 1000L;
        JsonArray references = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("records")) {
            JsonObject item = element.getAsJsonObject();
            String recordId = item.get("record_id").getAsString();
            Record record = live(table, recordId);
            if (record == null) {
                continue;
            }
            JsonObject asked = item.size() > 1 ? item : record.body;
            for (Map.Entry<String, JsonElement> field : asked.entrySet()) {
                JsonElement stored = record.body.get(field.getKey());
                if (field.getKey().equals("record_id") || stored == null || !stored.isJsonPrimitive()
                        || !stored.equals(field.getValue()) || !blobs.containsKey(stored.getAsString())) {
                    continue;
                }
                JsonObject reference = new JsonObject();
                reference.addProperty("record_id", recordId);
                reference.addProperty("column_name", field.getKey());
                reference.addProperty("blob_hash", stored.getAsString());
                reference.addProperty("url", server.baseUrl() + PATH + "blobs/" + stored.getAsString()
                        + (lasting ? "" : "?expires=" + expires));
                references.add(reference);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("references", references);
        reply.addProperty("expiry", lasting ? 0 : URL_SECONDS);
        reply.addProperty("download_count", references.size());
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    private JsonObject meta(Table table, String nextOffset) {
        JsonObject meta = new JsonObject();
        meta.addProperty("table_ver", table.version);
        meta.addProperty("init_timestamp", table.initTimestamp);
        meta.addProperty("synced_timestamp", clock());
        if (nextOffset != null) {
            meta.addProperty("next_offset", nextOffset);
        }
        return meta;
    }

    private static JsonObject failure(String recordId, int rcode, String rmsg) {
        JsonObject failure = new JsonObject();
        failure.addProperty("record_id", recordId);
        failure.addProperty("rcode", rcode);
        failure.addProperty("rmsg", rmsg);
        return failure;
    }

    private Table table(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table();
            table.initTimestamp = clock();
            tables.put(name, table);
        }
        return table;
    }

    private static Record live(Table table, String recordId) {
        Record record = table.records.get(recordId);
        return record == null || record.deleted ? null : record;
    }

    private Record write(Table table, String recordId, JsonObject body, String deviceId) {
        Record record = new Record();
        record.body = body;
        record.changed = clock();
        record.deviceId = deviceId;
        table.records.put(recordId, record);
        return record;
    }

    /** The time in ms, always later than the last one given, so changes keep their order. */
    private long clock() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }
}
