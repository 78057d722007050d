/*
 * Drives the story client against the server: stories are created from JSON files, listed over
 * several pages, filtered by time, read singly or in groups, updated, deleted, listed as changes
 * and given items. Every request body is a temporary JSON file made by file, whose path is passed
 * in. Every list result is read through the Story class passed as the item type. The last test
 * bypasses the story client and calls the story ApiControl directly to check that a file upload
 * answers its listener each time. Argument checks are shown to fail before any request is sent.
 */
package com.samsung.android.sdk.scloud.decorator.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import com.samsung.android.sdk.scloud.api.ApiContext;
import com.samsung.android.sdk.scloud.api.ApiControl;
import com.samsung.android.sdk.scloud.api.story.StoryApiControlImpl;
import com.samsung.android.sdk.scloud.client.ApiClient;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloudstub.CloudStubRule;
import cloudstub.MediaStub;
import cloudstub.StoryStub;

@RunWith(RobolectricTestRunner.class)
public class SamsungCloudStoryTest {

    @Rule
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    /**
     * Rebuilt before each test by buildStory, for user1 with no cid.
     */
    private SamsungCloudStory story;

    /** What a test reads of a story; Gson fills it from the list entries. */
    public static class Story {
        String collectionId;
        String title;
        List<String> items;
        /**
         * Set on change entries for removed stories, which the change listing reports by
         * collectionId instead of title.
         */
        boolean deleted;
    }

    @Before
    public void buildStory() throws Exception {
        ApiClient apiClient = new ApiClient();
        apiClient.accessToken = "token1";
        apiClient.uid = "user1";
        story = new SamsungCloudStory(RuntimeEnvironment.getApplication(), "app1", "App", "US", apiClient);
        // two stories a page, so every listing below takes more than one page
        cloud.area(StoryStub.class).pageSize = 2;
    }

    @Test
    public void storiesAreCreatedListedReadAndUpdated() throws Exception {
        // Each create returns the new collection id; the clientTimestamp values rise in order of
        // creation.
        String alps = create("Alps", 1600000000000L);
        String coast = create("Coast", 1700000000000L);
        String town = create("Town", 1800000000000L);

        // listStories gathers every page, two then one, in creation order, and getCount reports
        // all 3.
        StoryFileList all = story.stories.listStories(Story.class, null);
        assertEquals(Arrays.asList("Alps", "Coast", "Town"), titles(all));
        assertEquals(3, all.getCount());
        // The range 1650000000000 to 1850000000000, compared with the timestamps given at
        // creation, leaves out Alps at 1600000000000 and takes Coast and Town.
        assertEquals(Arrays.asList("Coast", "Town"),
                titles(story.stories.listStories(1650000000000L, 1850000000000L, Story.class, null)));

        assertEquals(Collections.singletonList("Coast"), titles(story.stories.downloadStory(Story.class, coast, null)));
        // downloadStories reads the ids to fetch from the collectionIds array of the JSON file.
        assertEquals(Arrays.asList("Alps", "Town"), titles(story.stories.downloadStories(Story.class,
                file("{\"collectionIds\":[\"" + alps + "\",\"" + town + "\"]}"), null)));

        // updateStory applies the fields in the file, here only the title, and returns true.
        assertTrue(story.stories.updateStory(file("{\"title\":\"Coastline\"}"), coast, null));
        assertEquals(Collections.singletonList("Coastline"), titles(story.stories.downloadStory(Story.class, coast, null)));
    }

    @Test
    public void changesSinceATimeShowUpdatesAndDeletes() throws Exception {
        String alps = create("Alps", 1600000000000L);
        String coast = create("Coast", 1700000000000L);
        String town = create("Town", 1800000000000L);
        String lake = create("Lake", 1900000000000L);
        // The server timestamp of a listing taken after the four creations marks the start, so the
        // creations themselves do not show up as changes.
        long since = story.stories.listStories(Story.class, null).getServerTimestamp();

        story.stories.updateStory(file("{\"title\":\"Lakes\"}"), lake, null);
        // deleteStory takes one id and a timestamp, while deleteStories reads its ids from a JSON
        // file; both return true.
        assertTrue(story.stories.deleteStory(alps, 1900000000001L, null));
        assertTrue(story.stories.deleteStories(file("{\"collectionIds\":[\"" + coast + "\",\"" + town + "\"]}"), null));

        // the last page of changes carries a null nextPageToken
        List<String> changed = new ArrayList<>();
        for (Object each : story.stories.listChangedStories(since, Story.class, null).getItems()) {
            Story change = (Story) each;
            changed.add(change.deleted ? change.collectionId + " deleted" : change.title);
        }
        // Four changes over pages of two come in the order they were made: first the update with
        // its new title, then the three deletions by id, after which only Lakes is still listed.
        assertEquals(Arrays.asList("Lakes", alps + " deleted", coast + " deleted", town + " deleted"), changed);
        assertEquals(Collections.singletonList("Lakes"), titles(story.stories.listStories(Story.class, null)));
    }

    @Test
    public void itemsAreAddedAndDeleted() throws Exception {
        String alps = create("Alps", 1600000000000L);

        // Items are added and removed with rising timestamps: four added, i1 and i2 removed
        // together, i4 alone, leaving i3.
        assertTrue(story.items.addItems(Arrays.asList("i1", "i2", "i3", "i4"), alps, 1600000000001L, null));
        assertTrue(story.items.deleteItems(Arrays.asList("i1", "i2"), alps, 1600000000002L, null));
        assertTrue(story.items.deleteItem("i4", alps, 1600000000003L, null));

        Story read = (Story) story.stories.downloadStory(Story.class, alps, null).getItems().get(0);
        assertEquals(Collections.singletonList("i3"), read.items);
    }

    @Test
    public void badArgumentsFailWithTheirCodesBeforeAnyRequest() throws Exception {
        String missing = new File(temp.getRoot(), "missing.json").getPath();
        // Each of the nine calls breaks one rule: a null item type, a missing JSON file, a null or
        // negative timestamp, a null id, or an empty item list.
        List<Call> calls = Arrays.asList(
                () -> story.stories.listStories(null, null),
                () -> story.stories.createStory(missing, null),
                () -> story.stories.updateStory(missing, "s1", null),
                () -> story.stories.deleteStory(null, 0, null),
                () -> story.stories.deleteStory("s1", -1, null),
                () -> story.stories.downloadStory(Story.class, null, null),
                () -> story.items.addItems(Collections.<String>emptyList(), "s1", 0, null),
                () -> story.items.deleteItems(Collections.singletonList("i1"), null, 0, null),
                () -> story.items.deleteItem("i1", "s1", -1, null));
        // Only the first call expects INVALID_VALUE; every other call expects FILE_DOES_NOT_EXIST,
        // whichever rule it breaks.
        long[] codes = {SamsungCloudException.Code.INVALID_VALUE, SamsungCloudException.Code.FILE_DOES_NOT_EXIST};
        for (int i = 0; i < calls.size(); i++) {
            try {
                calls.get(i).run();
                fail("call " + i);
            } catch (SamsungCloudException e) {
                assertEquals("call " + i, codes[i == 0 ? 0 : 1], e.getType());
            }
        }
        // No request path contains /story/, so none of the nine calls reached the server.
        assertTrue(cloud.server().requests().stream().noneMatch(request -> request.contains("/story/")));

        // an unknown story is the stand-in's answer, with the same code
        try {
            // This call passes the argument checks and does go out, with an id the server has
            // never issued.
            story.stories.downloadStory(Story.class, "nothing", null);
            fail();
        } catch (SamsungCloudException e) {
            assertEquals(SamsungCloudException.Code.FILE_DOES_NOT_EXIST, e.getType());
        }
    }

    @Test
    public void aFileUploadAnswersItsCaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The SContext is built by hand with the server's base URL, then given a network and a
        // "story" service context before the control is named for that service.
        SContext scontext = new SContext.SContextBuilder().accountToken("token1").userId("user1").deviceId("device1")
                .appId("app1").baseUrl(cloud.server().baseUrl()).build(context);
        scontext.setNetwork(new NetworkImpl(context));
        scontext.addServiceContext("story", new ServiceContext(60000));
        ApiControl control = new StoryApiControlImpl();
        control.setServiceName("story");
        // file writes any text; here it holds photo bytes rather than JSON.
        File photo = new File(file("photo bytes"));
        final List<ContentValues> answers = new ArrayList<>();
        Listeners listeners = new Listeners();
        // onError fails the test, so both uploads must answer through onResponse.
        listeners.responseListener = new ResponseListener<ContentValues>() {
            @Override
            public void onResponse(ContentValues response) {
                answers.add(response);
            }

            @Override
            public void onError(long errorCode, ContentValues errorItem) {
                fail();
            }
        };
        // the first upload sends the bytes, the second finds them kept
        for (int i = 0; i < 2; i++) {
            // A new ApiContext each round carries the path, size and SHA-256 hash of the same
            // file.
            ApiContext upload = new ApiContext();
            upload.scontext = scontext;
            upload.name = "UPLOAD_FILE";
            upload.apiParams = new ContentValues();
            upload.contentParam = new ContentValues();
            upload.contentParam.put("PATH_TO_UPLOAD", photo.getPath());
            upload.contentParam.put("size", photo.length());
            upload.contentParam.put("hash", HashUtil.getFileSHA256(photo));
            control.create(upload, listeners);
        }
        // The count is checked straight after the loop, so each create call must have answered
        // before returning; the first answer carries an upload url, the second the rcode saying
        // the bytes already exist.
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).containsKey("url"));
        assertEquals(Long.valueOf(MediaStub.RCODE_BINARY_EXISTS), answers.get(1).getAsLong("rcode"));
    }

    /**
     * Lets void and value-returning calls alike be listed as lambdas that may throw.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Writes a JSON file with the title and clientTimestamp, then returns the id the server gives
     * the new story.
     */
    private String create(String title, long clientTimestamp) throws Exception {
        return story.stories.createStory(file("{\"title\":\"" + title + "\",\"clientTimestamp\":" + clientTimestamp + "}"), null);
    }

    /**
     * newFile() picks a fresh name each time, so this can run any number of times in one test; the
     * story calls take the returned path.
     */
    private String file(String json) throws Exception {
        File file = temp.newFile();
        java.nio.file.Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * The cast holds because each listing was asked for Story.class items.
     */
    private static List<String> titles(StoryFileList list) {
        List<String> titles = new ArrayList<>();
        for (Object each : list.getItems()) {
            titles.add(((Story) each).title);
        }
        return titles;
    }
}
