/*
 * Exercises MediaApiImpl against the local server that CloudStubRule provides. Each call builds
 * its own ApiContext naming the job, then hands it to the Api's upload, download, update or delete
 * method. The three run overloads do that wiring and register a response listener that stores the
 * reply in a one-slot array. They return that reply cast to whatever type the caller expects, so
 * every reply must arrive before the operation returns. create, json, photo, payload and list
 * build the photo ids, query values and JSON payloads the tests send, and the SContext rebuilt
 * before each test is shared by all calls of that test.
 */
package com.samsung.android.sdk.scloud.api.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.scloud.api.Api;
import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.context.SContext;
import com.samsung.android.sdk.scloud.context.ServiceContext;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.listeners.Listeners;
import com.samsung.android.sdk.scloud.listeners.ResponseListener;
import com.samsung.android.sdk.scloud.network.base.NetworkImpl;
import com.samsung.android.sdk.scloud.util.HashUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloudstub.CloudStubRule;
import cloudstub.MediaStub;

@RunWith(RobolectricTestRunner.class)
public class MediaApiImplTest {

    @Rule
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private final Api api = new MediaApiImpl();
    /**
     * Rebuilt before every test; run puts it into each ApiContext it creates.
     */
    private SContext scontext;

    /** One of the Api's four operations. */
    private interface Operation {
        void run(ApiContext context, Listeners listeners) throws SamsungCloudException;
    }

    @Before
    public void buildContext() {
        Context context = RuntimeEnvironment.getApplication();
        // The base url comes from the cloud rule, so every request of this SContext goes to the
        // local server.
        scontext = new SContext.SContextBuilder().accountToken("token1").userId("user1").deviceId("device1")
                .appId("app1").baseUrl(cloud.server().baseUrl()).build(context);
        scontext.setNetwork(new NetworkImpl(context));
        // Registered under "media", the same service name run writes into every ApiContext.
        scontext.addServiceContext("media", new ServiceContext(60000));
    }

    @Test
    public void photosAreCreatedReadUpdatedTrashedRestoredAndListedAsChanges() throws Exception {
        String first = create("a.jpg");
        String second = create("b.jpg");
        // The timestamp is taken before any change, so the later GET_CHANGES with modifiedAfter
        // sees the rename, the trash and the restore.
        long since = json(api::download, "GET_CHANGES", null, null).get("serverTimestamp").getAsLong();

        run(api::update, "UPDATE_DATA", photo(first), payload("{\"fileName\":\"a2.jpg\"}"));
        // list builds the {"list":[...]} payload; both photos are trashed, and the next line
        // restores only the second so their states differ.
        run(api::delete, "DELETE_DATA", null, payload(list(first, second)));
        run(api::update, "RESTORE_PHOTOS", null, payload(list(second)));

        List<String> read = new ArrayList<>();
        for (JsonElement each : json(api::download, "GET_DATA", null, payload(list(first, second))).getAsJsonArray("list")) {
            read.add(each.getAsJsonObject().get("fileName").getAsString() + " " + each.getAsJsonObject().get("trashed"));
        }
        // GET_DATA answers in the order asked: the first photo carries its new name and stays
        // trashed, while the second is restored.
        assertEquals(Arrays.asList("a2.jpg true", "b.jpg false"), read);

        ContentValues query = new ContentValues();
        query.put("modifiedAfter", since);
        query.put("includeDetail", false);
        List<String> changed = new ArrayList<>();
        for (JsonElement each : json(api::download, "GET_CHANGES", query, null).getAsJsonArray("list")) {
            changed.add(each.getAsJsonObject().get("photoId").getAsString() + " " + each.getAsJsonObject().get("trashed"));
        }
        // Each photo shows up once among the changes, with its latest trash state.
        assertEquals(Arrays.asList(first + " true", second + " false"), changed);
    }

    @Test
    public void binariesAreUploadedInPartsAndDownloaded() throws Exception {
        // The server takes at most 4 bytes per upload request, so the 11-byte "hello world" needs
        // several UPLOAD_FILE calls while "hi!" fits in one.
        cloud.area(MediaStub.class).uploadChunk = 4;
        long stored = 0;
        for (String text : new String[] {"hello world", "hi!"}) {
            String photoId = create(text + ".jpg");
            File local = temp.newFile();
            Files.write(local.toPath(), text.getBytes(StandardCharsets.UTF_8));
            ContentValues content = new ContentValues();
            content.put("size", local.length());
            content.put("hash", HashUtil.getFileSHA256(local));
            content.put("PATH_TO_UPLOAD", local.getPath());

            ContentValues token = run(api::upload, "UPLOAD_TOKEN", photo(photoId), content);
            // Free space starts at 15L << 30 = 16106127360 bytes and drops by each stored file, so
            // the second token reports 16106127349 after the 11 bytes of "hello world".
            assertEquals(Long.valueOf((15L << 30) - stored), token.getAsLong("free"));
            stored += local.length();
            ContentValues url = new ContentValues();
            url.put("url", token.getAsString("url"));
            // A one-slot-per-value array, because the lambda can only capture effectively final
            // locals.
            final long[] progress = new long[2];
            Listeners listeners = new Listeners();
            listeners.progressListener = (soFar, total) -> {
                progress[0] = soFar;
                progress[1] = total;
            };
            // as the story control does it: go on after the range the server has, at its url
            ContentValues part;
            // A reply with content_range means the server holds only part of the file. The number
            // between '-' and '/' becomes RANGE_START, so a range "0-3/11" resumes from "3", and
            // the next call goes to the url that came back. A reply without it ends the loop.
            while ((part = run(api::upload, "UPLOAD_FILE", url, content, listeners)).containsKey("content_range")) {
                content.put("RANGE_START", part.getAsString("content_range").split("-")[1].split("/")[0]);
                url.put("url", part.getAsString("url"));
            }
            // After the last part, progress reports the whole file length as both done and total.
            assertEquals(local.length(), progress[0]);
            assertEquals(local.length(), progress[1]);

            ContentValues download = photo(photoId);
            download.put("download_file_path", new File(temp.getRoot(), photoId).getPath());
            // DOWNLOAD_BINARY answers with the download_file_path it wrote to, and that file is
            // read back and compared with the uploaded text.
            ContentValues written = run(api::download, "DOWNLOAD_BINARY", download, null);
            assertEquals(text, new String(Files.readAllBytes(new File(written.getAsString("download_file_path")).toPath()),
                    StandardCharsets.UTF_8));

            // RANGE_START is removed so the second token request carries the same values as the
            // first. For a photo that already has its binary, the reply holds rcode
            // RCODE_BINARY_EXISTS rather than throwing.
            content.remove("RANGE_START");
            assertEquals(Long.valueOf(MediaStub.RCODE_BINARY_EXISTS),
                    ((ContentValues) run(api::upload, "UPLOAD_TOKEN", photo(photoId), content)).getAsLong("rcode"));
        }
    }

    @Test
    public void unknownNamesAndPhotosFailWithTheirCodes() throws Exception {
        String photoId = create("a.jpg");
        ContentValues download = photo(photoId);
        download.put("download_file_path", new File(temp.getRoot(), "a.jpg").getPath());
        // Each row holds a job name, its api params and the expected Code: an unknown job, a photo
        // created without a binary, and a photo id the server never issued.
        Object[][] calls = {
                {"NO_SUCH_JOB", photo(photoId), SamsungCloudException.Code.SERVER_API_NOT_SUPPORTED},
                {"DOWNLOAD_BINARY", download, SamsungCloudException.Code.FILE_DOES_NOT_EXIST},
                {"GET_STREAM", photo("nothing"), SamsungCloudException.Code.FILE_DOES_NOT_EXIST}};
        for (Object[] call : calls) {
            try {
                // All three go through download; failures surface only as SamsungCloudException,
                // because onError in run's listener does nothing.
                run(api::download, (String) call[0], (ContentValues) call[1], null);
                // Reached only when no exception was thrown; the message names the job.
                fail((String) call[0]);
            } catch (SamsungCloudException e) {
                assertEquals((String) call[0], call[2], e.getType());
            }
        }
    }

    private String create(String fileName) throws SamsungCloudException {
        // The photoId returned comes from CREATE_DATA's reply, and the tests use it to address the
        // photo afterwards.
        JsonObject created = json(api::upload, "CREATE_DATA", null, payload("{\"fileName\":\"" + fileName + "\"}"));
        return created.get("photoId").getAsString();
    }

    /**
     * Narrows run's generic result to JsonObject, so a reply of another type fails here with
     * ClassCastException.
     */
    private JsonObject json(Operation operation, String name, ContentValues apiParams, ContentValues contentParam)
            throws SamsungCloudException {
        return run(operation, name, apiParams, contentParam);
    }

    private <T> T run(Operation operation, String name, ContentValues apiParams, ContentValues contentParam)
            throws SamsungCloudException {
        // Fresh Listeners with no progress listener, for jobs whose progress the test ignores.
        return run(operation, name, apiParams, contentParam, new Listeners());
    }

    @SuppressWarnings("unchecked")
    private <T> T run(Operation operation, String name, ContentValues apiParams, ContentValues contentParam,
                      Listeners listeners) throws SamsungCloudException {
        ApiContext context = new ApiContext();
        context.scontext = scontext;
        context.serviceName = "media";
        context.name = name;
        // A null apiParams becomes an empty ContentValues, while contentParam is passed on as
        // given, null included.
        context.apiParams = apiParams == null ? new ContentValues() : apiParams;
        context.contentParam = contentParam;
        // One-element array so the anonymous listener can write the reply that run returns.
        final Object[] response = new Object[1];
        listeners.responseListener = new ResponseListener<Object>() {
            @Override
            public void onResponse(Object reply) {
                response[0] = reply;
            }

            @Override
            public void onError(long errorCode, ContentValues errorItem) {
            }
        };
        // The reply is read as soon as the operation returns, so a reply delivered later would
        // leave null as the result.
        operation.run(context, listeners);
        return (T) response[0];
    }

    private static ContentValues photo(String photoId) {
        ContentValues values = new ContentValues();
        values.put("photoId", photoId);
        return values;
    }

    private static ContentValues payload(String json) {
        ContentValues values = new ContentValues();
        values.put("PAYLOAD", json);
        return values;
    }

    private static String list(String... photoIds) {
        StringBuilder list = new StringBuilder("{\"list\":[");
        for (String photoId : photoIds) {
            // The prefix {"list":[ is 9 characters, so length > 9 holds from the second id on:
            // list("p1","p2") gives {"list":[{"photoId":"p1"},{"photoId":"p2"}]}.
            list.append(list.length() > 9 ? "," : "").append("{\"photoId\":\"").append(photoId).append("\"}");
        }
        return list.append("]}").toString();
    }
}
