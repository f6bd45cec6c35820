/*
 * Stand-in for the Belbelix ad SDK's LifecycleAdSource, missing from the first commit: ads kept by ad
 * unit id in a cache, handed out again only when the validator accepts them.
 */
package com.belbelix.sdk.base;

import com.belbelix.sdk.base.cache.AdCache;
import com.belbelix.sdk.base.validators.AdSourceValidator;

public abstract class LifecycleAdSource {

    private final AdCache adCache;

    protected LifecycleAdSource(AdCache adCache) {
        this.adCache = adCache;
    }

    /**
     * Stores the ad under its ad unit id; returns the ad it replaced, or null.
     */
    protected Ad put(Ad ad) {
        return adCache.put(ad.getAdUnitId(), ad);
    }

    protected Ad remove(String key) {
        return adCache.remove(key);
    }

    public Ad get(String key, AdSourceValidator<?> validator) {
        Ad ad = adCache.get(key);
        return ad != null && validator.isValid(ad) ? ad : null;
    }
}
