/*
 * Drives SamsungCloudCommonSync and its files helper against the data area of the local cloud
 * server. It checks both what each call returns and what the server then holds, through DataStub's
 * record, blob, isDeleted and initTimestamp and through the server's request log. setUp builds one
 * sync for table "memo" at version 2 with "timestamp" as its timestamp column. Every test shares
 * that sync and the DataStub fetched alongside it, and seeds records with data.put before calling
 * the sync. memo builds the JSON a record is stored as, and the request counts prove how many
 * round trips a call made or that none was made.
 */
package com.samsung.android.sdk.scloud.decorator.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.scloud.client.ApiClient;
import com.samsung.android.sdk.scloud.exception.SamsungCloudException;
import com.samsung.android.sdk.scloud.util.HashUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloudstub.CloudStubRule;
import cloudstub.DataStub;

@RunWith(RobolectricTestRunner.class)
public class SamsungCloudCommonSyncTest {

    @Rule
    public final CloudStubRule cloud = new CloudStubRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used to seed and inspect the server's tables directly, without going through the sync.
     */
    private DataStub data;
    private SamsungCloudCommonSync sync;

    /** A record of the caller's table. */
    public static class Memo {
        String record_id;
        String text;
        long timestamp;
    }

    @Before
    public void setUp() throws Exception {
        data = cloud.area(DataStub.class);
        sync = builder().tableName("memo").tableVersion(2).timestampColumnName("timestamp").build();
    }

    private static ApiClient apiClient() {
        ApiClient apiClient = new ApiClient();
        apiClient.accessToken = "token1";
        apiClient.uid = "user1";
        return apiClient;
    }

    /**
     * Every sync built here uses app "app1", country "US" and the token1/user1 client.
     */
    private SamsungCloudCommonSync.CommonSyncBuilder builder() {
        return new SamsungCloudCommonSync.CommonSyncBuilder(context, "app1", "App", "US", apiClient());
    }

    private static JsonObject memo(String id, String text, long timestamp) {
        JsonObject memo = new JsonObject();
        memo.addProperty("record_id", id);
        memo.addProperty("text", text);
        memo.addProperty("timestamp", timestamp);
        return memo;
    }

    private static List<String> ids(List<Memo> memos) {
        List<String> ids = new ArrayList<>();
        for (Memo memo : memos) {
            ids.add(memo.record_id);
        }
        return ids;
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private long requestCount(String request) {
        // Counts exact matches among the server's logged "METHOD path" strings, which build up
        // over the whole test.
        return cloud.server().requests().stream().filter(request::equals).count();
    }

    @Test
    public void initializeTablesClearsThemAndAnswersTheInitTimestamp() throws Exception {
        data.put("memo", memo("m1", "a", 1));
        data.put("tag", memo("t1", "b", 1));
        data.put("other", memo("o1", "c", 1));

        // The static form clears only the listed tables, leaves "other" alone, and answers the
        // init timestamp the server now holds for "tag".
        long first = SamsungCloudCommonSync.initializeTables(context, "app1", "App", "US", apiClient(),
                Arrays.asList("memo", "tag"));
        assertNull(data.record("memo", "m1"));
        assertNull(data.record("tag", "t1"));
        assertNotNull(data.record("other", "o1"));
        assertEquals(data.initTimestamp("tag"), first);

        // The instance form also clears "other"; its answer matches the init timestamp of "memo"
        // and is later than the first one.
        long second = sync.initializeTables(Arrays.asList("memo", "other"));
        assertNull(data.record("other", "o1"));
        assertEquals(data.initTimestamp("memo"), second);
        assertTrue(second > first);

        // A device that cannot keep its device id is unsupported: the static form says so.
        Context noPrefs = new ContextWrapper(context) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {SharedPreferences.class, SharedPreferences.Editor.class},
                        (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                                : method.getReturnType().isInstance(proxy) ? proxy : null);
            }
        };
        // With such preferences, the static initializeTables throws SsdkUnsupportedException.
        assertThrows(SsdkUnsupportedException.class, () -> SamsungCloudCommonSync.initializeTables(noPrefs,
                "app1", "App", "US", apiClient(), Arrays.asList("memo")));
    }

    @Test
    public void recordIdsComeAllPagesAtOnceOrOnePageAtATime() throws Exception {
        // With pages of 2, the five records take three pages: m1 and m2, m3 and m4, then m5.
        data.setPageSize(2);
        for (int i = 1; i <= 5; i++) {
            data.put("memo", memo("m" + i, "x", i));
        }
        List<String> expected = Arrays.asList("m1", "m2", "m3", "m4", "m5");

        // getRecordIds fetches all three pages in this one call, so hasNext is false and three
        // GETs are logged.
        Records<Memo> all = sync.getRecordIds(Memo.class, null);
        assertEquals(expected, ids(all.getIdList()));
        assertFalse(all.hasNext());
        assertEquals(data.initTimestamp("memo"), all.getInitTimeStamp());
        assertEquals(3, requestCount("GET /data/v2/memo"));

        // Without paging only the first page of 2 arrives; each next() fetches one more, adding
        // three GETs for a total of 6.
        Records<Memo> page = sync.getRecordIdsWithoutPaging(Memo.class, null);
        List<String> paged = new ArrayList<>(ids(page.getIdList()));
        assertEquals(2, paged.size());
        while (page.hasNext()) {
            page = page.next();
            paged.addAll(ids(page.getIdList()));
        }
        assertEquals(expected, paged);
        assertEquals(6, requestCount("GET /data/v2/memo"));
    }

    @Test
    public void recordsAreDownloadedByIdAndReadBack() throws Exception {
        data.put("memo", memo("m1", "first", 1));
        data.put("memo", memo("m2", "second", 2));
        data.put("memo", memo("m3", "third", 3));

        // Only m1 and m3 come back, in the order asked; "unknown" is left out, and m2 was never
        // asked for.
        Records<Memo> records = sync.getRecords(Arrays.asList("m1", "m3", "unknown"), Memo.class);

        assertEquals("first", records.<Memo>get("m1").text);
        assertEquals(3, records.<Memo>get("m3").timestamp);
        assertTrue(records.has("m3"));
        assertFalse(records.has("m2"));
        assertFalse(records.has("unknown"));
        assertEquals(Arrays.asList("m1", "m3"), ids(records.getAll()));
    }

    @Test
    public void uploadAndPartialUploadAnswerTheFailedRecords() throws Exception {
        // Items for table "memo"; the end of this test shows it keeps its entries in memo.txt
        // under the cache dir.
        Items<Memo> items = new Items<>(context, "memo");
        items.add(memo("m1", "a", 1));
        items.add(memo("m2", "b", 1));
        // Both records are new and accepted, so the failed list is empty and the server holds m2's
        // text.
        FailRecordList failed = sync.upload(items);
        assertTrue(failed.failRecordList.isEmpty());
        assertEquals("b", data.record("memo", "m2").get("text").getAsString());

        // A change carrying only record_id and text, with no timestamp.
        JsonObject change = new JsonObject();
        change.addProperty("record_id", "m1");
        change.addProperty("text", "A");
        items.add(change);
        items.add(memo("m9", "new", 1));
        // partialUpload changes only the fields sent: m1 gets text "A" and keeps timestamp 1. m9,
        // which the server does not hold, is reported as failed and is not created.
        failed = sync.partialUpload(items);

        assertEquals(1, failed.failRecordList.size());
        assertEquals("m9", failed.failRecordList.get(0).record_id);
        assertEquals("A", data.record("memo", "m1").get("text").getAsString());
        assertEquals(1, data.record("memo", "m1").get("timestamp").getAsLong());
        assertNull(data.record("memo", "m9"));

        // Swapping memo.txt for a directory leaves Items nowhere to write, so add throws
        // SamsungCloudException; the delete && mkdir assertion also proves the file existed.
        File file = new File(context.getCacheDir(), "memo.txt");
        assertTrue(file.delete() && file.mkdir());
        assertThrows(SamsungCloudException.class, () -> items.add(memo("m3", "c", 1)));
    }

    @Test
    public void deleteAnswersTheRecordsItCouldNotDeleteAndTellsTheErrorListener() throws Exception {
        data.put("memo", memo("m1", "a", 100));
        data.put("memo", memo("m2", "b", 100));
        data.put("memo", memo("m3", "changed later", 500));
        // Maps each record id to the timestamp sent with its delete. m1, stored at 100, is older
        // than 200 and is deleted, while m3, stored at 500, is newer and is refused. "unknown" has
        // no record.
        Map<String, Long> deleteList = new HashMap<>();
        deleteList.put("m1", 200L);
        deleteList.put("m3", 200L);
        deleteList.put("unknown", 200L);
        final List<String> told = new ArrayList<>();

        // The listener gets the same refusals as a FailRecordList; the third argument is left
        // null.
        List<String> failed = sync.delete(deleteList, failRecordList -> {
            for (FailRecord failRecord : failRecordList.failRecordList) {
                told.add(failRecord.record_id);
            }
        }, null);

        // Both lists are sorted, because the order of failures follows the HashMap and is not
        // fixed.
        Collections.sort(failed);
        Collections.sort(told);
        assertEquals(Arrays.asList("m3", "unknown"), failed);
        assertEquals(failed, told);
        // m1 ends up marked deleted, while m2, never listed, and m3, refused, both remain.
        assertTrue(data.isDeleted("memo", "m1"));
        assertNotNull(data.record("memo", "m2"));
        assertNotNull(data.record("memo", "m3"));
    }

    @Test
    public void blobsAreUploadedInPartsOnceAndDownloadedByUrl() throws Exception {
        byte[] bytes = new byte[1000];
        for (int i = 0; i < bytes.length; i++) {
            // (byte) i wraps past 127, so the bytes cycle through all 256 values and a misplaced
            // chunk would change the content.
            bytes[i] = (byte) i;
        }
        File first = file("first.bin", bytes);
        File again = file("again.bin", bytes);
        // With 300-byte chunks, the 1000 bytes go in four PUTs of 300, 300, 300 and 100.
        data.setChunkSize(300);
        final long[] progress = new long[2];

        String hash = sync.files.uploadFile(first.getPath(), (soFar, total) -> {
            progress[0] = soFar;
            progress[1] = total;
        });
        // uploadFile answers the file's SHA-256, which is also the key the server stores the blob
        // under.
        assertEquals(HashUtil.getFileSHA256(first), hash);
        assertArrayEquals(bytes, data.blob(hash));
        assertArrayEquals(new long[] {1000, 1000}, progress);
        assertEquals(4, cloud.server().requests().stream().filter(r -> r.startsWith("PUT /data/v2/blobs/uploads/")).count());

        // The same bytes under another name hash alike, so the call returns the same hash without
        // a new PUT and the total stays 4.
        assertEquals(hash, sync.files.uploadFile(again.getPath()));
        assertEquals(4, cloud.server().requests().stream().filter(r -> r.startsWith("PUT ")).count());

        File dir = context.getCacheDir();
        // The download url is built from the base url, DataStub.PATH, "blobs/" and the hash, and
        // the file is written as down.bin in dir.
        sync.files.downloadFile(dir.getPath(), cloud.server().baseUrl() + DataStub.PATH + "blobs/" + hash, "down.bin");
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "down.bin").toPath()));
    }

    @Test
    public void referencesOfRecordsBlobsComeAsListsOrForOneBlob() throws Exception {
        String photo = sync.files.uploadFile(file("photo.jpg", "photo bytes".getBytes()).getPath());
        String thumb = sync.files.uploadFile(file("thumb.jpg", "thumb bytes".getBytes()).getPath());
        // r1 refers to two blobs and r2 to one (thumb stored under field "photo"), while r3 has
        // none: three references in all.
        JsonObject r1 = memo("r1", "two blobs", 1);
        r1.addProperty("photo", photo);
        r1.addProperty("thumb", thumb);
        JsonObject r2 = memo("r2", "one blob", 1);
        r2.addProperty("photo", thumb);
        data.put("memo", r1);
        data.put("memo", r2);
        data.put("memo", memo("r3", "no blob", 1));

        // These are expiring references: download_count is 3 and expiry equals
        // DataStub.URL_SECONDS.
        ReferenceList list = sync.files.getReferencesIdList(Arrays.asList("r1", "r2", "r3"));
        assertEquals(3, list.references.size());
        assertEquals(3, list.download_count);
        assertEquals(DataStub.URL_SECONDS, list.expiry);
        // The static form for r1 and r2 still yields all three references, with expiry 0.
        ReferenceList lasting = sync.files.getStaticReferencesIdList(Arrays.asList("r1", "r2"));
        assertEquals(3, lasting.references.size());
        assertEquals(0, lasting.expiry);

        // Asking for one hash in one field of one record gives the single match, and its url
        // serves the blob's bytes.
        ReferenceList one = sync.files.getReferencesSpecificBlobHash("r1", thumb, "thumb");
        assertEquals(1, one.references.size());
        Reference reference = one.references.get(0);
        assertEquals("r1", reference.record_id);
        assertEquals(thumb, reference.blob_hash);
        sync.files.downloadFile(context.getCacheDir().getPath(), reference.url, "thumb.jpg");
        assertEquals("thumb bytes", new String(Files.readAllBytes(new File(context.getCacheDir(), "thumb.jpg").toPath())));

        // Hash and field must match together: r2's "photo" holds thumb, so asking for photo's hash
        // finds nothing and asking for thumb's finds one.
        ReferenceList none = sync.files.getStaticReferencesSpecificBlobHash("r2", photo, "photo");
        assertTrue(none.references.isEmpty());
        assertEquals(1, sync.files.getStaticReferencesSpecificBlobHash("r2", thumb, "photo").references.size());
    }

    @Test
    public void argumentsTheCodeChecksFailWithItsOwnErrorBeforeAnyRequest() throws Exception {
        final List<String> tooMany = new ArrayList<>();
        // 501 ids for getRecords; the first 101 of them serve the references call.
        for (int i = 0; i < 501; i++) {
            tooMany.add("m" + i);
        }
        final String missing = new File(context.getFilesDir(), "missing.bin").getPath();
        // A snapshot of the log size, so the end can show that none of the calls reached the
        // server.
        int requests = cloud.server().requests().size();

        // Each call breaks one argument rule: table version 0, an empty table name, an empty table
        // list, a timestamp of 999999999999L, empty or 501-id lists, no items, an empty delete
        // map, a missing file, 101 ids for references, an empty hash, and a download into a
        // missing path from an empty url.
        List<ThrowingRunnable> calls = Arrays.asList(
                () -> builder().tableName("memo").tableVersion(0).timestampColumnName("timestamp").build(),
                () -> builder().tableName("").tableVersion(1).timestampColumnName("timestamp").build(),
                () -> sync.initializeTables(Collections.<String>emptyList()),
                () -> sync.getRecordIds(Memo.class, 999999999999L, null),
                () -> sync.getRecords(Collections.<String>emptyList(), Memo.class),
                () -> sync.getRecords(tooMany, Memo.class),
                () -> sync.upload(new Items<Memo>(context, "memo")),
                () -> sync.delete(Collections.<String, Long>emptyMap()),
                () -> sync.files.uploadFile(missing),
                () -> sync.files.getReferencesIdList(tooMany.subList(0, 101)),
                () -> sync.files.getReferencesSpecificBlobHash("r1", "", "photo"),
                () -> sync.files.downloadFile(missing, "", "x.bin"));
        for (ThrowingRunnable call : calls) {
            // Every one of them must throw with type 999000021.
            assertEquals(999000021L, assertThrows(SamsungCloudException.class, call).getType());
        }
        assertEquals(requests, cloud.server().requests().size());
    }

    @Test
    public void blobLargerThanTheFreeSpaceIsNotSent() throws Exception {
        // Free space is 10 bytes against a 100-byte file, so the upload stops with type 999000051
        // before any PUT is made.
        data.setQuota(10);
        File file = file("big.bin", new byte[100]);

        SamsungCloudException e = assertThrows(SamsungCloudException.class, () -> sync.files.uploadFile(file.getPath()));

        assertEquals(999000051L, e.getType());
        assertEquals(0, cloud.server().requests().stream().filter(r -> r.startsWith("PUT ")).count());
    }
}
