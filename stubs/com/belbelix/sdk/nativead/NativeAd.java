/*
 * Stand-in for the Belbelix ad SDK's NativeAd, missing from the first commit: a native ad that can
 * render itself into a NativeAdView.
 */
package com.belbelix.sdk.nativead;

public interface NativeAd {

    void renderAdView(NativeAdView view);
}
