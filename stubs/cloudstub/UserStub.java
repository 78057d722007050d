// Stand-in for the user area of the cloud service: activation and deactivation of a device.
package cloudstub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the devices activated per user and app. An activation lasts a week: its reply gives the
 * expiry as push_expire_time (epoch ms).
 */
public class UserStub {

    /** How long an activation lasts. */
    public static final long ACTIVATION_MILLIS = TimeUnit.DAYS.toMillis(7);

    /** A request without access_token, uid, app_id or device_id. */
    public static final int RCODE_MISSING_PARAMETER = 19001;
    /** x-sc-hash does not match the request's ids. */
    public static final int RCODE_BAD_HASH = 19002;
    /** A deactivation of a device that is not active. */
    public static final int RCODE_NOT_ACTIVATED = 19003;
    /** The access token was revoked (the SDK tells it as an expired token). */
    public static final int RCODE_BAD_ACCESS_TOKEN = 19008;

    /** One activated device. */
    public static class Device {
        public final String uid;
        public final String appId;
        public final String deviceId;
        public final JsonObject deviceInfo;
        public final long expiry;

        Device(String uid, String appId, String deviceId, JsonObject deviceInfo, long expiry) {
            this.uid = uid;
            this.appId = appId;
            this.deviceId = deviceId;
            this.deviceInfo = deviceInfo;
            this.expiry = expiry;
        }
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Set<String> revokedTokens = ConcurrentHashMap.newKeySet();

    public UserStub(CloudStubServer server) {
        server.route("/user/v4/activate", this::activate);
        server.route("/user/v3/deactivate", this::deactivate);
    }

    /** The device as activated, or null when it is not active. */
    public Device device(String uid, String appId, String deviceId) {
        return devices.get(key(uid, appId, deviceId));
    }

    /** From now on, requests with this token are refused. */
    public void revoke(String accessToken) {
        revokedTokens.add(accessToken);
    }

    private void activate(HttpExchange exchange) throws IOException {
        if (!CloudStubServer.allow(exchange, "POST")) {
            return;
        }
        Map<String, String> query = CloudStubServer.query(exchange);
        if (!authorized(exchange, query)) {
            return;
        }
        JsonObject body = CloudStubServer.readJson(exchange);
        long expiry = System.currentTimeMillis() + ACTIVATION_MILLIS;
        Device device = new Device(query.get("uid"), query.get("app_id"), query.get("device_id"),
                body.getAsJsonObject("device_info"), expiry);
        devices.put(key(device.uid, device.appId, device.deviceId), device);

        JsonObject reply = new JsonObject();
        reply.addProperty("push_expire_time", expiry);
        CloudStubServer.sendJson(exchange, 200, reply);
    }

    private void deactivate(HttpExchange exchange) throws IOException {
        if (!CloudStubServer.allow(exchange, "POST")) {
            return;
        }
        Map<String, String> query = CloudStubServer.query(exchange);
        if (!authorized(exchange, query)) {
            return;
        }
        if (devices.remove(key(query.get("uid"), query.get("app_id"), query.get("device_id"))) == null) {
            CloudStubServer.sendError(exchange, 400, RCODE_NOT_ACTIVATED, "The device is not activated.");
            return;
        }
        CloudStubServer.sendJson(exchange, 200, new JsonObject());
    }

    /**
     * Checks the ids in the query, the token, and x-sc-hash when it is sent: SHA-256 hex of uid +
     * access token + app id + device id. Answers the error and returns false when one fails.
     */
    private boolean authorized(HttpExchange exchange, Map<String, String> query) throws IOException {
        for (String name : new String[] {"access_token", "uid", "app_id", "device_id"}) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                CloudStubServer.sendError(exchange, 400, RCODE_MISSING_PARAMETER, name + " is missing.");
                return false;
            }
        }
        if (revokedTokens.contains(query.get("access_token"))) {
            CloudStubServer.sendError(exchange, 400, RCODE_BAD_ACCESS_TOKEN, "The access token is not valid.");
            return false;
        }
        String hash = exchange.getRequestHeaders().getFirst("x-sc-hash");
        if (hash != null && !hash.equals(CloudStubServer.sha256Hex(query.get("uid") + query.get("access_token")
                + query.get("app_id") + query.get("device_id")))) {
            CloudStubServer.sendError(exchange, 401, RCODE_BAD_HASH, "x-sc-hash does not match.");
            return false;
        }
        return true;
    }

    private static String key(String uid, String appId, String deviceId) {
        return uid + '/' + appId + '/' + deviceId;
    }
}
