/*
 * Stand-in for the Belbelix ad SDK's StreamAdSource, missing from the first commit: the pool of
 * in-feed native ads of one ad unit. There is no ad server here: a load reports
 * onStreamAdLoadFailed, and the pool stays empty.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.util.Printer;

import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;

import java.util.HashMap;
import java.util.Map;

public class StreamAdSource {

    private static final Map<String, StreamAdSource> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private boolean dynamicTemplate;
    private NativeAdConfig nativeAdConfig;
    private long ttlMillis;
    private int capacity;

    private StreamAdSource(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized StreamAdSource getInstance(Context context, String adUnitId) {
        StreamAdSource source = INSTANCES.get(adUnitId);
        if (source == null) {
            source = new StreamAdSource(adUnitId);
            INSTANCES.put(adUnitId, source);
        }
        return source;
    }

    public void setDynamicTemplate(boolean dynamicTemplate) {
        this.dynamicTemplate = dynamicTemplate;
    }

    public void setNativeAdConfig(NativeAdConfig nativeAdConfig) {
        this.nativeAdConfig = nativeAdConfig;
    }

    public void setSettings(long ttlMillis, int capacity) {
        this.ttlMillis = ttlMillis;
        this.capacity = capacity;
    }

    public void loadAd(StreamNativeAdCallback callback, AdPoolListener poolListener) {
        if (callback != null) {
            callback.onStreamAdLoadFailed();
        }
    }

    public void dump(Printer printer, String prefix) {
        printer.println(prefix + "StreamAdSource " + adUnitId + ": no ads (capacity " + capacity
                + ", ttl " + ttlMillis + " ms)");
    }

    public interface AdPoolListener {

        void onAdsLoaded();
    }
}
