package com.samsung.android.sdk.scloud.decorator.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The references of the asked records, with the urls' lifetime (expiry) and download_count as the
 * server gives them.
 */
public class ReferenceList {
    public List<Reference> references = new ArrayList<>();
    public int expiry;
    public int download_count;
}
