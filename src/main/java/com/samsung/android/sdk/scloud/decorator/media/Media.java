package com.samsung.android.sdk.scloud.decorator.media;

/**
 * A photo of the media service, as handed to a story file upload.
 */
public class Media {
}
