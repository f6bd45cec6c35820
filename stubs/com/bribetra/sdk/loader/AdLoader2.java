/*
 * Stand-in for the BribeTra SDK's native-ad loader, missing from the first commit. There is no ad
 * network here: every load reports onLoadError("no ad").
 */
package com.bribetra.sdk.loader;

import android.content.Context;
import android.view.ViewGroup;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.NativeAdListener;

public class AdLoader2 {

    private static final AdLoader2 INSTANCE = new AdLoader2();

    private AdLoader2() {
    }

    public static AdLoader2 getInstance() {
        return INSTANCE;
    }

    public void loadNativeAds(Context context, int count, boolean cached, NativeAdListener listener) {
        if (listener != null) {
            listener.onLoadError("no ad");
        }
    }

    /**
     * Detaches a native ad from the views it was shown in; with no ad ever shown, nothing to do.
     */
    public void unregisterView(ViewGroup container, NativeAd nativeAd) {
    }
}
