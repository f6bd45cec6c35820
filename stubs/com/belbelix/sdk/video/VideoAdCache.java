/*
 * Stand-in for the Belbelix ad SDK's VideoAdCache, missing from the first commit: the cache that holds
 * video ads for the whole process.
 */
package com.belbelix.sdk.video;

import com.belbelix.sdk.base.cache.AdCache;

public class VideoAdCache {

    private static final AdCache DEFAULT = new AdCache();

    private VideoAdCache() {
    }

    public static AdCache getDefault() {
        return DEFAULT;
    }
}
