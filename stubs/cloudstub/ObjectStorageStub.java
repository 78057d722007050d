// Stand-in for the object storage area of the cloud service: files by path in the user's containers.
package cloudstub;

import static cloudstub.CloudStubServer.sha256Hex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Keeps each user's files by container (x-sc-cid) and path. A published file gets a public URL,
 * served under /ors/v1/public/ until its expiry; a link stores a file the user already has (found
 * by its hash, proven by checksum = SHA-256 hex of hash + access token) under a path of another
 * container.
 */
public class ObjectStorageStub implements QuotaSource {

    /** How long a public URL lasts. */
    public static final long PUBLIC_MILLIS = TimeUnit.DAYS.toMillis(30);

    /** A request without x-sc-uid, x-sc-cid, a path or a needed parameter. */
    public static final int RCODE_MISSING_PARAMETER = 108001;
    /** file_size does not match the bytes sent. */
    public static final int RCODE_SIZE_MISMATCH = 108002;
    /** No such file (the SDK's FILE_DOES_NOT_EXIST with status 400). */
    public static final int RCODE_FILE_DOES_NOT_EXIST = 108305;
    /** The checksum of a link does not match (the SDK's INVALID_UPLOAD_SIGNATURE with status 400). */
    public static final int RCODE_INVALID_SIGNATURE = 108114;

    private static final String PUBLIC_PATH = "/ors/v1/public/";

    /** One stored file. */
    public static class StoredFile {
        public final String uid;
        public final String cid;
        public final String path;
        public final byte[] data;
        public final String contentType;
        public final String hash;
        /** The expiry of the latest public URL; 0 while never published. */
        public volatile long expiry;

        StoredFile(String uid, String cid, String path, byte[] data, String contentType) {
            this.uid = uid;
            this.cid = cid;
            this.path = path;
            this.data = data;
            this.contentType = contentType;
            this.hash = sha256Hex(data);
        }
    }

    private final CloudStubServer server;
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** Public token to the key of its file. */
    private final Map<String, String> publicTokens = new ConcurrentHashMap<>();
    /** Public token to its expiry. */
    private final Map<String, Long> publicExpiries = new ConcurrentHashMap<>();

    public ObjectStorageStub(CloudStubServer server) {
        this.server = server;
        server.route("/ors/v1/files/", this::files);
        server.route("/ors/v1/meta/", this::meta);
        server.route("/ors/v1/links/", this::link);
        server.route("/ors/v1/tokens", this::tokens);
        server.route(PUBLIC_PATH, this::publicFile);
    }

    /** The file as stored, or null. */
    public StoredFile file(String uid, String cid, String path) {
        return files.get(key(uid, cid, path));
    }

    @Override
    public Map<String, Use> usage(String uid) {
        Map<String, long[]> sums = new LinkedHashMap<>();
        for (StoredFile file : files.values()) {
            if (file.uid.equals(uid)) {
                long[] sum = sums.computeIfAbsent(file.cid, cid -> new long[2]);
                sum[0]++;
                sum[1] += file.data.length;
            }
        }
        Map<String, Use> usage = new LinkedHashMap<>();
        for (Map.Entry<String, long[]> sum : sums.entrySet()) {
            usage.put(sum.getKey(), new Use(sum.getValue()[0], sum.getValue()[1]));
        }
        return usage;
    }

    /** PUT uploads (publish, file_size), GET downloads, DELETE deletes. */
    private void files(HttpExchange exchange) throws IOException {
        if (!CloudStubServer.allow(exchange, "PUT", "GET", "DELETE")) {
            return;
        }
        String uid = exchange.getRequestHeaders().getFirst("x-sc-uid");
        String cid = exchange.getRequestHeaders().getFirst("x-sc-cid");
        String path = path(exchange, "/ors/v1/files/");
        if (missing(exchange, uid, cid, path)) {
            return;
        }
        String method = exchange.getRequestMethod().toUpperCase();
        if (method.equals("PUT")) {
            Map<String, String> query = CloudStubServer.query(exchange);
            byte[] data = CloudStubServer.readBody(exchange);
            String fileSize = query.get("file_size");
            if (fileSize != null && Long.parseLong(fileSize) != data.length) {
                CloudStubServer.sendError(exchange, 400, RCODE_SIZE_MISMATCH,
                        "file_size " + fileSize + " but " + data.length + " bytes came.");
                return;
            }
            StoredFile file = new StoredFile(uid, cid, path, data,
                    exchange.getRequestHeaders().getFirst("Content-Type"));
            files.put(key(uid, cid, path), file);
            CloudStubServer.sendJson(exchange, 200, published(file, "true".equals(query.get("publish"))));
            return;
        }
        StoredFile file = files.get(key(uid, cid, path));
        if (file == null) {
            CloudStubServer.sendError(exchange, 400, RCODE_FILE_DOES_NOT_EXIST, path + " does not exist.");
        } else if (method.equals("GET")) {
            CloudStubServer.sendBytes(exchange, file.data, file.contentType);
        } else {
            files.remove(key(uid, cid, path));
            CloudStubServer.sendJson(exchange, 200, new JsonObject());
        }
    }

    /** GET: size, expiry_time and content_type of a file. */
    private void meta(HttpExchange exchange) throws IOException {
        if (!CloudStubServer.allow(exchange, "GET")) {
            return;
        }
        String uid = exchange.getRequestHeaders().getFirst("x-sc-uid");
        String cid = exchange.getRequestHeaders().getFirst("x-sc-cid");
        String path = path(exchange, "/ors/v1/meta/");
        if (missing(exchange, uid, cid, path)) {
            return;
        }
        StoredFile file = files.get(key(uid, cid, path));
        if (file == null) {
            CloudStubServer.sendError(exchange, 400, RCODE_FILE_DOES_NOT_EXIST, path + " does not exist.");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("size", file.data.length);
        reply.addProperty("expiry_time", file.expiry);
        reply.addProperty("content_type", file.contentType);
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    /** POST {size, checksum, hash, content_type} ?target_cid, publish: stores the path in target_cid. */
    private void link(HttpExchange exchange) throws IOException {
        if (!CloudStubServer.allow(exchange, "POST")) {
            return;
        }
        String uid = exchange.getRequestHeaders().getFirst("x-sc-uid");
        Map<String, String> query = CloudStubServer.query(exchange);
        String targetCid = query.get("target_cid");
        String path = path(exchange, "/ors/v1/links/");
        if (missing(exchange, uid, targetCid, path)) {
            return;
        }
        JsonObject body = CloudStubServer.readJson(exchange);
        String hash = text(body.get("hash"));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        if (hash == null || !CloudStubServer.sha256Hex(hash + token).equals(text(body.get("checksum")))) {
            CloudStubServer.sendError(exchange, 400, RCODE_INVALID_SIGNATURE, "The checksum does not match.");
            return;
        }
        StoredFile source = null;
        for (StoredFile file : files.values()) {
            if (file.uid.equals(uid) && file.hash.equals(hash)) {
                source = file;
            }
        }
        if (source == null) {
            CloudStubServer.sendError(exchange, 400, RCODE_FILE_DOES_NOT_EXIST, "No file has the hash " + hash + ".");
            return;
        }
        String contentType = text(body.get("content_type"));
        StoredFile file = new StoredFile(uid, targetCid, path, source.data,
                contentType != null ? contentType : source.contentType);
        files.put(key(uid, targetCid, path), file);
        CloudStubServer.sendJson(exchange, 200, published(file, "true".equals(query.get("publish"))));
    }

    /** POST {"file_paths":["/a/c.txt"]}: a new public URL for each file, in public_token_list. */
    private void tokens(HttpExchange exchange) throws IOException {
        if (!CloudStubServer.allow(exchange, "POST")) {
            return;
        }
        String uid = exchange.getRequestHeaders().getFirst("x-sc-uid");
        String cid = exchange.getRequestHeaders().getFirst("x-sc-cid");
        JsonObject body = CloudStubServer.readJson(exchange);
        if (missing(exchange, uid, cid, body.has("file_paths") ? "file_paths" : null)) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement filePath : body.getAsJsonArray("file_paths")) {
            String path = filePath.getAsString().replaceFirst("^/", "");
            StoredFile file = files.get(key(uid, cid, path));
            if (file == null) {
                CloudStubServer.sendError(exchange, 400, RCODE_FILE_DOES_NOT_EXIST, path + " does not exist.");
                return;
            }
            list.add(published(file, true));
        }
        JsonObject reply = new JsonObject();
        reply.add("public_token_list", list);
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    /** GET of a public URL, without the account: the file's bytes until the URL expires. */
    private void publicFile(HttpExchange exchange) throws IOException {
        if (!CloudStubServer.allow(exchange, "GET")) {
            return;
        }
        String token = path(exchange, PUBLIC_PATH);
        Long expiry = publicExpiries.get(token);
        StoredFile file = expiry == null || expiry < System.currentTimeMillis() ? null : files.get(publicTokens.get(token));
        if (file == null) {
            CloudStubServer.sendError(exchange, 400, RCODE_FILE_DOES_NOT_EXIST, "No such public file.");
            return;
        }
        CloudStubServer.sendBytes(exchange, file.data, file.contentType);
    }

    /** The reply to an upload or link: expiry_time and, when published, a new public_url. */
    private JsonObject published(StoredFile file, boolean publish) {
        JsonObject reply = new JsonObject();
        if (publish) {
            String token = UUID.randomUUID().toString();
            file.expiry = System.currentTimeMillis() + PUBLIC_MILLIS;
            publicTokens.put(token, key(file.uid, file.cid, file.path));
            publicExpiries.put(token, file.expiry);
            reply.addProperty("public_url", server.baseUrl() + PUBLIC_PATH + token);
        }
        reply.addProperty("expiry_time", file.expiry);
        return reply;
    }

    /** Answers 400 and returns true when one of the values is missing. */
    private static boolean missing(HttpExchange exchange, String... values) throws IOException {
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                CloudStubServer.sendError(exchange, 400, RCODE_MISSING_PARAMETER, "A user, container or path is missing.");
                return true;
            }
        }
        return false;
    }

    /** The decoded path after prefix. */
    private static String path(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length());
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String key(String uid, String cid, String path) {
        return uid + '\n' + cid + '\n' + path;
    }
}
