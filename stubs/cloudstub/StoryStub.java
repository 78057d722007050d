// Stand-in for the story area of the cloud service: stories (collections of items) per user, in memory.
package cloudstub;

import cloudstub.CloudStubServer.Failure;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One set of stories per user (x-sc-uid). A story is the JSON it was created or updated with, plus
 * "collectionId", "items", "clientTimestamp" (the client's time, 0 until given) and
 * "modifiedTime" (the stand-in's, strictly rising with each change). A deleted story stays as
 * {"collectionId", "deleted": true, "modifiedTime"} for the changed-since listing.
 *
 * <p>Paths under /story/v1/stories: "" (POST create; GET list, timeRange=a-b on clientTimestamp,
 * either bound may be empty), changes?modifiedAfter= (GET, deleted ones too), get and delete
 * (POST {"collectionIds":[..]}), {id} (GET, PUT, DELETE), {id}/items (POST
 * {"clientTimestamp","items"} adds), {id}/items/delete (POST, same body, removes) and
 * {id}/items/{item} (DELETE). Lists come in pages of count (at most {@link #pageSize}), with
 * "nextPageToken" while more follow and a JSON null on the last page; "count" is the number of
 * matches and "serverTimestamp" a time no later change reaches.
 */
public class StoryStub {

    /** No such story or item (the SDK names 400108305 FILE_DOES_NOT_EXIST). */
    public static final int RCODE_NOT_FOUND = 108305;
    /** A request the stories do not take. */
    public static final int RCODE_BAD_REQUEST = 108400;
    /** No user id. */
    public static final int RCODE_NO_ACCOUNT = 108401;

    private static final String PATH = "/story/v1/stories";
    private static final Gson WITH_NULLS = new GsonBuilder().serializeNulls().create();

    /** The most stories one list page holds. */
    public volatile int pageSize = 500;

    private final Map<String, Map<String, JsonObject>> users = new HashMap<>();
    private long lastId;
    private long clock;

    public StoryStub(CloudStubServer server) {
        server.route(PATH, this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String uid = exchange.getRequestHeaders().getFirst("x-sc-uid");
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getRawPath().substring(PATH.length()).split("/");
        Map<String, String> query = CloudStubServer.query(exchange);
        JsonObject body = CloudStubServer.readJson(exchange);
        try {
            JsonObject reply;
            synchronized (this) {
                if (uid == null || uid.isEmpty()) {
                    throw new Failure(401, RCODE_NO_ACCOUNT, "No user id.");
                }
                reply = answer(stories(uid), method, path, query, body);
            }
            // with its nulls: the last page's nextPageToken is a JSON null
            CloudStubServer.sendBytes(exchange, WITH_NULLS.toJson(reply).getBytes(StandardCharsets.UTF_8),
                    "application/json;charset=UTF-8");
        } catch (Failure failure) {
            CloudStubServer.sendError(exchange, failure.status, failure.rcode, failure.getMessage());
        }
    }

    private JsonObject answer(Map<String, JsonObject> stories, String method, String[] path,
                              Map<String, String> query, JsonObject body) {
        // the request's pattern, with the story id as '*' and an item as '+'
        String[] parts = path.clone();
        if (parts.length > 2 || parts.length == 2 && !parts[1].matches("changes|get|delete")) {
            parts[1] = "*";
        }
        if (parts.length > 3 && !"delete".equals(parts[3])) {
            parts[3] = "+";
        }
        String pattern = method + String.join(" ", parts);
        String id = path.length > 1 ? path[1] : null;
        switch (pattern) {
            case "POST":
                return create(stories, body);
            case "GET":
                return page(filterByTime(stories, query.get("timeRange")), query);
            case "GET changes":
                return page(changedAfter(stories, query.get("modifiedAfter")), query);
            case "POST get":
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement each : array(body, "collectionIds")) {
                    JsonObject story = stories.get(each.getAsString());
                    if (story != null && !story.has("deleted")) {
                        found.add(story);
                    }
                }
                return list(found, found.size());
            case "POST delete":
                for (JsonElement each : array(body, "collectionIds")) {
                    if (stories.containsKey(each.getAsString())) {
                        delete(stories, each.getAsString());
                    }
                }
                return new JsonObject();
            case "GET *":
                return live(stories, id);
            case "PUT *":
                return update(stories, id, body);
            case "DELETE *":
                live(stories, id);
                return delete(stories, id);
            case "POST * items":
            case "POST * items delete":
                return changeItems(live(stories, id), array(body, "items"), path.length == 3, body);
            case "DELETE * items +":
                JsonObject story = live(stories, id);
                JsonArray one = new JsonArray();
                one.add(path[3]);
                if (!story.getAsJsonArray("items").contains(one.get(0))) {
                    throw new Failure(400, RCODE_NOT_FOUND, "The story " + id + " has no item " + path[3] + ".");
                }
                return changeItems(story, one, false, clientTimestamp(query.get("clientTimestamp")));
            default:
                throw new Failure(400, RCODE_BAD_REQUEST, method + " " + String.join("/", path) + " is not a story request.");
        }
    }

    private JsonObject create(Map<String, JsonObject> stories, JsonObject body) {
        JsonObject story = body.deepCopy();
        String id = "story" + (++lastId);
        story.addProperty("collectionId", id);
        if (!story.has("items")) {
            story.add("items", new JsonArray());
        }
        if (!story.has("clientTimestamp")) {
            story.addProperty("clientTimestamp", 0L);
        }
        story.addProperty("modifiedTime", tick());
        stories.put(id, story);
        JsonObject reply = new JsonObject();
        reply.addProperty("collectionId", id);
        return reply;
    }

    private JsonObject update(Map<String, JsonObject> stories, String id, JsonObject body) {
        JsonObject story = live(stories, id);
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getKey().equals("collectionId") && !field.getKey().equals("modifiedTime")) {
                story.add(field.getKey(), field.getValue());
            }
        }
        story.addProperty("modifiedTime", tick());
        return story;
    }

    private JsonObject delete(Map<String, JsonObject> stories, String id) {
        JsonObject gone = new JsonObject();
        gone.addProperty("collectionId", id);
        gone.addProperty("deleted", true);
        gone.addProperty("modifiedTime", tick());
        stories.put(id, gone);
        return gone;
    }

    /** Adds (or removes) items; the request's clientTimestamp becomes the story's. */
    private JsonObject changeItems(JsonObject story, JsonArray items, boolean add, JsonObject request) {
        JsonArray kept = story.getAsJsonArray("items");
        for (JsonElement item : items) {
            if (add && !kept.contains(item)) {
                kept.add(item);
            } else if (!add) {
                kept.remove(item);
            }
        }
        if (request.has("clientTimestamp")) {
            story.add("clientTimestamp", request.get("clientTimestamp"));
        }
        story.addProperty("modifiedTime", tick());
        return story;
    }

    private static JsonObject clientTimestamp(String value) {
        JsonObject request = new JsonObject();
        if (value != null && !value.isEmpty()) {
            request.addProperty("clientTimestamp", Long.parseLong(value));
        }
        return request;
    }

    private static List<JsonObject> filterByTime(Map<String, JsonObject> stories, String timeRange) {
        long from = Long.MIN_VALUE;
        long to = Long.MAX_VALUE;
        if (timeRange != null) {
            String[] bounds = timeRange.split("-", -1);
            from = bounds[0].isEmpty() ? from : Long.parseLong(bounds[0]);
            to = bounds.length < 2 || bounds[1].isEmpty() ? to : Long.parseLong(bounds[1]);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject story : stories.values()) {
            if (!story.has("deleted")) {
                long time = story.get("clientTimestamp").getAsLong();
                if (time >= from && time <= to) {
                    found.add(story);
                }
            }
        }
        return found;
    }

    private static List<JsonObject> changedAfter(Map<String, JsonObject> stories, String modifiedAfter) {
        long after = modifiedAfter == null ? Long.MIN_VALUE : Long.parseLong(modifiedAfter);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject story : stories.values()) {
            if (story.get("modifiedTime").getAsLong() > after) {
                found.add(story);
            }
        }
        found.sort(Comparator.comparingLong(story -> story.get("modifiedTime").getAsLong()));
        return found;
    }

    private JsonObject page(List<JsonObject> found, Map<String, String> query) {
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : pageSize;
        int to = Math.min(found.size(), from + Math.min(count, pageSize));
        JsonObject reply = list(found.subList(Math.min(from, to), to), found.size());
        reply.add("nextPageToken", to < found.size() ? new JsonPrimitive(Integer.toString(to)) : JsonNull.INSTANCE);
        return reply;
    }

    private JsonObject list(List<JsonObject> stories, int count) {
        JsonArray list = new JsonArray();
        for (JsonObject story : stories) {
            list.add(story);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("count", count);
        reply.addProperty("serverTimestamp", tick());
        return reply;
    }

    private static JsonObject live(Map<String, JsonObject> stories, String id) {
        JsonObject story = stories.get(id);
        if (story == null || story.has("deleted")) {
            throw new Failure(400, RCODE_NOT_FOUND, "There is no story " + id + ".");
        }
        return story;
    }

    private static JsonArray array(JsonObject body, String name) {
        if (!body.has(name) || !body.get(name).isJsonArray()) {
            throw new Failure(400, RCODE_BAD_REQUEST, "The body has no " + name + " array.");
        }
        return body.getAsJsonArray(name);
    }

    private Map<String, JsonObject> stories(String uid) {
        return users.computeIfAbsent(uid, user -> new LinkedHashMap<>());
    }

    /** The stand-in's clock: now, but always past the last time it gave. */
    private long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }
}
