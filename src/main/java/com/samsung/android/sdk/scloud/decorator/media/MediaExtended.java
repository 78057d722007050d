package com.samsung.android.sdk.scloud.decorator.media;

/**
 * The reply to the delete of an extended media record; Gson builds it from the body.
 */
public class MediaExtended {
}
