// Stand-in for the cloud service that the cloud SDK (com.samsung.android.sdk.scloud) calls: an in-memory HTTP server on localhost.
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each area of the service keeps its endpoints and its store in its own class of this package,
 * made from the server by one line of AREAS; the constructor registers the area's paths with
 * {@link #route}. Errors are a non-2xx status with a JSON body holding "rcode" and "rmsg".
 */
public class CloudStubServer {

    /** The areas of the service, one line each. */
    private static final List<Function<CloudStubServer, Object>> AREAS = Arrays.asList(
            UserStub::new,
            ObjectStorageStub::new,
            QuotaStub::new,
            DataStub::new,
            DriveStub::new,
            StoryStub::new,
            MediaStub::new
    );

    /** Answers one request; may throw, which is answered as a 500. */
    public interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static final Gson GSON = new Gson();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<Class<?>, Object> areas = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private ExecutorService executor;

    public CloudStubServer() {
        for (Function<CloudStubServer, Object> area : AREAS) {
            Object stub = area.apply(this);
            areas.put(stub.getClass(), stub);
        }
    }

    /** Serves path and everything under it (the longest registered prefix wins). */
    public synchronized void route(String path, Handler handler) {
        routes.put(path, handler);
        if (server != null) {
            server.createContext(path, exchange -> serve(exchange, handler));
        }
    }

    /** The store of one area, to look into from a test. */
    public <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Every area that is a type, in the order of AREAS. */
    public <T> List<T> areas(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object stub : areas.values()) {
            if (type.isInstance(stub)) {
                found.add(type.cast(stub));
            }
        }
        return found;
    }

    /** Every request served so far, as "METHOD /path" (no query). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public CloudStubServer start() throws IOException {
        return start(0);
    }

    public synchronized CloudStubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            final Handler handler = route.getValue();
            server.createContext(route.getKey(), exchange -> serve(exchange, handler));
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloudstub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
        try {
            handler.handle(exchange);
        } catch (RuntimeException | IOException e) {
            try {
                sendError(exchange, 500, 500000, String.valueOf(e));
            } catch (IOException | RuntimeException alreadyAnswered) {
                // the handler had begun its answer; the connection is closed below
            }
        } finally {
            exchange.close();
        }
    }

    // ---- helpers for the areas ----

    /** True when the request uses one of methods; otherwise answers 405 and returns false. */
    public static boolean allow(HttpExchange exchange, String... methods) throws IOException {
        for (String method : methods) {
            if (method.equalsIgnoreCase(exchange.getRequestMethod())) {
                return true;
            }
        }
        sendError(exchange, 405, 405000, exchange.getRequestMethod() + " is not allowed here");
        return false;
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    /** The body as a JSON object; an empty body gives an empty object. */
    public static JsonObject readJson(HttpExchange exchange) throws IOException {
        return json(readBody(exchange));
    }

    /** A body read already, as readJson gives it. */
    static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** The query parameters, decoded; a key without '=' maps to "", empty pairs are skipped. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    public static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void sendError(HttpExchange exchange, int status, int rcode, String rmsg) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("rcode", rcode);
        body.addProperty("rmsg", rmsg);
        sendJson(exchange, status, body);
    }

    /**
     * Sends data with its Content-Length; a "Range: bytes=a-b" request gets 206 and that slice,
     * one outside the data gets 416.
     */
    public static void sendBytes(HttpExchange exchange, byte[] data, String contentType) throws IOException {
        int status = 200;
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && data.length > 0) {
            Matcher matcher = RANGE.matcher(range.trim());
            if (matcher.matches()) {
                if (!matcher.group(1).isEmpty()) {
                    from = Integer.parseInt(matcher.group(1));
                    if (!matcher.group(2).isEmpty()) {
                        to = Math.min(to, Integer.parseInt(matcher.group(2)));
                    }
                } else if (!matcher.group(2).isEmpty()) {
                    from = Math.max(0, data.length - Integer.parseInt(matcher.group(2)));
                }
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    sendError(exchange, 416, 416000, "Range not satisfiable: " + range);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
        }
        int length = Math.max(0, to - from + 1);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, length);
        }
    }

    /** Lowercase hex SHA-256 of the UTF-8 text, as the SDK's HashUtil computes its hashes. */
    public static String sha256Hex(String text) {
        return sha256Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Lowercase hex SHA-256 of the bytes. */
    public static String sha256Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends an area's request with an error answer. */
    public static class Failure extends RuntimeException {
        public final int status;
        public final int rcode;

        public Failure(int status, int rcode, String message) {
            super(message);
            this.status = status;
            this.rcode = rcode;
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Starts the server alone: {@code CloudStubServer [port]} (a free port when none is given). */
    public static void main(String[] args) throws Exception {
        CloudStubServer stub = new CloudStubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.baseUrl());
        Thread.currentThread().join();
    }
}
