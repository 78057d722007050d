/*
 * Builds, in its constructor, the table of story jobs together with the media jobs that the story
 * files use. Each job is handed to the add method of its kind (upload, update, download or delete)
 * with its HTTP method, its name and a path constant. Several jobs share one path and are told
 * apart only by name and method, so the name, not the path, picks the job.
 */
package com.samsung.android.sdk.scloud.api.story;

import com.samsung.android.sdk.scloud.api.AbstractApi;
import com.samsung.android.sdk.scloud.api.media.job.MediaCreateDataJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaDownloadBinaryJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaGetDataJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaUploadCheckJobImpl;
import com.samsung.android.sdk.scloud.api.media.job.MediaUploadFileJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryAddItemsJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryChangedListJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryCreateJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryDeleteItemJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryDeleteItemsJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryDeleteJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryDeleteListJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryGetInfoJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryGetInfoListJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryListJobImpl;
import com.samsung.android.sdk.scloud.api.story.job.StoryUpdateJobImpl;
import com.samsung.android.sdk.scloud.network.HttpRequest;

/**
 * Registers every story job under the name StoryApiControlImpl sends. The story files are photos
 * of the media service, so the file names go to the media jobs on the media paths.
 */
public class StoryApiImpl extends AbstractApi {

    /**
     * Has neither '/' nor '?' at its end, and only CREATE_STORY uses it, with POST.
     */
    private static final String API_PATH_STORIES = "/story/v1/stories";
    /**
     * Paths ending in "/" get the collectionId (and what follows it) appended by the job.
     */
    private static final String API_PATH_STORY = "/story/v1/stories/";
    /**
     * Paths ending in "?" get their query pairs appended by the job.
     */
    private static final String API_PATH_LIST_STORIES = "/story/v1/stories?";
    /**
     * Ends in '?' like API_PATH_LIST_STORIES, and CHANGED_STORIES reads it with GET.
     */
    private static final String API_PATH_CHANGED_STORIES = "/story/v1/stories/changes?";
    /**
     * DOWNLOAD_STORIES is filed as a download but is sent as a POST on this fixed path.
     */
    private static final String API_PATH_GET_STORIES = "/story/v1/stories/get";
    /**
     * DELETE_STORIES is filed as a delete but is sent as a POST, not a DELETE.
     */
    private static final String API_PATH_DELETE_STORIES = "/story/v1/stories/delete";

    /**
     * These are the media service's photo paths, used here for the story files, with the same '/'
     * and '?' endings as the story paths.
     */
    private static final String API_PATH_CREATE_DATA = "/media/v1/photos";
    private static final String API_PATH_DOWNLOAD_BINARY = "/media/v1/photos/";
    /**
     * Ends in '?', so MediaUploadCheckJobImpl can append the photoId pair when apiParams has one.
     */
    private static final String API_PATH_UPLOAD_CHECK = "/media/v1/photos/binaries/tokens?";
    private static final String API_PATH_GET_DATA = "/media/v1/photos/get";

    public StoryApiImpl() {
        addUpload(new StoryCreateJobImpl(HttpRequest.Method.POST,
                "CREATE_STORY", API_PATH_STORIES));

        // UPDATE_STORY and ADD_ITEMS share API_PATH_STORY and are kept apart by their methods, PUT
        // and POST.
        addUpdate(new StoryUpdateJobImpl(HttpRequest.Method.PUT,
                "UPDATE_STORY", API_PATH_STORY));
        addUpdate(new StoryAddItemsJobImpl(HttpRequest.Method.POST,
                "ADD_ITEMS", API_PATH_STORY));

        addDownload(new StoryListJobImpl(HttpRequest.Method.GET,
                "LIST_STORIES", API_PATH_LIST_STORIES));
        addDownload(new StoryChangedListJobImpl(HttpRequest.Method.GET,
                "CHANGED_STORIES", API_PATH_CHANGED_STORIES));
        // DOWNLOAD_STORY reads one story with GET on the same path that the update, add and delete
        // jobs use.
        addDownload(new StoryGetInfoJobImpl(HttpRequest.Method.GET,
                "DOWNLOAD_STORY", API_PATH_STORY));
        addDownload(new StoryGetInfoListJobImpl(HttpRequest.Method.POST,
                "DOWNLOAD_STORIES", API_PATH_GET_STORIES));

        addDelete(new StoryDeleteJobImpl(HttpRequest.Method.DELETE,
                "DELETE_STORY", API_PATH_STORY));
        addDelete(new StoryDeleteListJobImpl(HttpRequest.Method.POST,
                "DELETE_STORIES", API_PATH_DELETE_STORIES));
        // DELETE_ITEMS posts on API_PATH_STORY while DELETE_ITEM sends DELETE there, and both are
        // filed as deletes.
        addDelete(new StoryDeleteItemsJobImpl(HttpRequest.Method.POST,
                "DELETE_ITEMS", API_PATH_STORY));
        addDelete(new StoryDeleteItemJobImpl(HttpRequest.Method.DELETE,
                "DELETE_ITEM", API_PATH_STORY));

        // The control asks for a token as UPLOAD_TOKEN, then puts the file as UPLOAD_FILE to the
        // url it got; both are registered on the token path, as in MediaApiImpl.
        addUpload(new MediaUploadCheckJobImpl(HttpRequest.Method.POST,
                "UPLOAD_TOKEN", API_PATH_UPLOAD_CHECK));
        addUpload(new MediaUploadFileJobImpl(HttpRequest.Method.PUT,
                "UPLOAD_FILE", API_PATH_UPLOAD_CHECK));
        // Posts to the media collection path, which has no trailing separator.
        addUpload(new MediaCreateDataJobImpl(HttpRequest.Method.POST,
                "CREATE_DATA", API_PATH_CREATE_DATA));
        // DOWNLOAD_BINARY uses GET on a path ending in '/', while GET_DATA below reads through
        // POST on the fixed /get path, as DOWNLOAD_STORIES does.
        addDownload(new MediaDownloadBinaryJobImpl(HttpRequest.Method.GET,
                "DOWNLOAD_BINARY", API_PATH_DOWNLOAD_BINARY));
        addDownload(new MediaGetDataJobImpl(HttpRequest.Method.POST,
                "GET_DATA", API_PATH_GET_DATA));
    }
}
