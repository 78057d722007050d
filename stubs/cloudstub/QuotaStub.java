// Stand-in for the quota area of the cloud service: a user's quota and what the stand-in stores for them.
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Answers the usage from the stores of the areas that implement {@link QuotaSource}, one
 * usage_info entry per container, against a fixed quota.
 */
public class QuotaStub {

    /** Every user's quota. */
    public static final long QUOTA_BYTES = 5L * 1024 * 1024 * 1024;
    public static final long QUOTA_COUNT = 100000;

    /** A request without uid or access_token. */
    public static final int RCODE_MISSING_PARAMETER = 20001;

    private final CloudStubServer server;

    public QuotaStub(CloudStubServer server) {
        this.server = server;
        server.route("/quota/v1/usage", this::usage);
    }

    private void usage(HttpExchange exchange) throws IOException {
        if (!CloudStubServer.allow(exchange, "GET")) {
            return;
        }
        Map<String, String> query = CloudStubServer.query(exchange);
        String uid = query.get("uid");
        if (uid == null || uid.isEmpty() || query.get("access_token") == null || query.get("access_token").isEmpty()) {
            CloudStubServer.sendError(exchange, 400, RCODE_MISSING_PARAMETER, "uid or access_token is missing.");
            return;
        }
        long count = 0;
        long bytes = 0;
        JsonArray usageInfo = new JsonArray();
        for (QuotaSource source : server.areas(QuotaSource.class)) {
            for (Map.Entry<String, QuotaSource.Use> use : source.usage(uid).entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("cid", use.getKey());
                entry.addProperty("cnt", use.getValue().count);
                entry.addProperty("size", use.getValue().bytes);
                entry.addProperty("quota_check", true);
                usageInfo.add(entry);
                count += use.getValue().count;
                bytes += use.getValue().bytes;
            }
        }
        JsonObject quota = new JsonObject();
        quota.addProperty("cnt", QUOTA_COUNT);
        quota.addProperty("default_cnt", QUOTA_COUNT);
        quota.addProperty("default_size", QUOTA_BYTES);
        quota.addProperty("is_payment", false);
        quota.addProperty("size", QUOTA_BYTES);
        JsonObject total = new JsonObject();
        total.addProperty("cnt", count);
        total.addProperty("size", bytes);

        JsonObject reply = new JsonObject();
        reply.add("quota_info", quota);
        reply.add("total_info", total);
        reply.add("usage_info", usageInfo);
        reply.addProperty("currentUsage", bytes);
        reply.addProperty("totalSize", QUOTA_BYTES);
        CloudStubServer.sendJson(exchange, 200, reply);
    }
}
