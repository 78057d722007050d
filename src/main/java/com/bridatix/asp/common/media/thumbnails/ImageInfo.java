package com.bridatix.asp.common.media.thumbnails;

import java.io.Serializable;

/**
 * Metadata of a cached image, stored next to the image file in serialized form.
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public ImageInfo() {
    }

    public ImageInfo(ImageInfo other) {
    }
}
