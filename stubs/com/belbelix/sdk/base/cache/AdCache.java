/*
 * Stand-in for the Belbelix ad SDK's AdCache, missing from the first commit: ads in memory by key.
 */
package com.belbelix.sdk.base.cache;

import com.belbelix.sdk.base.Ad;

import java.util.HashMap;
import java.util.Map;

public class AdCache {

    private final Map<String, Ad> ads = new HashMap<>();

    public synchronized Ad put(String key, Ad ad) {
        return ads.put(key, ad);
    }

    public synchronized Ad get(String key) {
        return ads.get(key);
    }

    public synchronized Ad remove(String key) {
        return ads.remove(key);
    }
}
