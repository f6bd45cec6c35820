/*
 * Stand-in for the Belbelix ad SDK's AdUnitStorage, missing from the first commit: what the SDK keeps
 * per ad unit between requests, one instance per ad unit and type.
 */
package com.belbelix.sdk.base;

import com.belbelix.sdk.consts.AdType;

import java.util.HashMap;
import java.util.Map;

public class AdUnitStorage {

    private static final Map<String, AdUnitStorage> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private final AdType adType;

    private AdUnitStorage(String adUnitId, AdType adType) {
        this.adUnitId = adUnitId;
        this.adType = adType;
    }

    public static synchronized AdUnitStorage getInstance(String adUnitId, AdType adType) {
        String key = adType + "/" + adUnitId;
        AdUnitStorage storage = INSTANCES.get(key);
        if (storage == null) {
            storage = new AdUnitStorage(adUnitId, adType);
            INSTANCES.put(key, storage);
        }
        return storage;
    }
}
