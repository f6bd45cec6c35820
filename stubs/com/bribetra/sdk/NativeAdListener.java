/*
 * Stand-in for the BribeTra SDK's NativeAdListener, missing from the first commit: the callbacks of
 * a native-ad load. Subclasses override what they need; the defaults do nothing.
 */
package com.bribetra.sdk;

import java.util.List;

public class NativeAdListener {

    public void onAdLoaded(NativeAd ad) {
    }

    public void onAdsLoaded(List<NativeAd> ads) {
    }

    public void onLoadError(String error) {
    }
}
