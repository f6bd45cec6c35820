/*
 * Holds the pooled VideoAdWrapper objects by ad unit on top of LifecycleAdSource. put and remove
 * are routed through synchronized addWrapper and removeWrapper, so inserts from the pool and
 * removals on destroy are serialized on this source.
 */
package com.belbelix.sdk.video;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.LifecycleAdSource;
import com.belbelix.sdk.base.cache.AdCache;

/**
 * Cache of {@link VideoAdWrapper} objects in memory
 */
class VideoAdSource extends LifecycleAdSource {

    @Override
    protected Ad put(Ad ad) {
        // Any Ad that is not a VideoAdWrapper fails this cast with a ClassCastException.
        return addWrapper((VideoAdWrapper) ad);
    }

    @Override
    protected Ad remove(String key) {
        return removeWrapper(key);
    }

    @SuppressWarnings("WeakerAccess")
    protected VideoAdSource(AdCache adCache) {
        super(adCache);
    }

    synchronized protected VideoAdWrapper addWrapper(VideoAdWrapper videoAdWrapper) {
        return (VideoAdWrapper) super.put(videoAdWrapper);
    }

    synchronized protected VideoAdWrapper removeWrapper(String adUnitId) {
        return (VideoAdWrapper) super.remove(adUnitId);
    }
}
