/*
 * Stand-in for the Belbelix ad SDK's NativeAdVastCacheLoader, missing from the first commit: caches
 * the video of a native ad and announces the end through EventManager. No video is fetched here, so
 * no caching ever ends.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;

import com.belbelix.sdk.vast.domain.VastMediaModel;

public class NativeAdVastCacheLoader {

    private final Context context;

    public NativeAdVastCacheLoader(Context context) {
        this.context = context;
    }

    public void load(VastMediaModel mediaModel) {
    }
}
