/*
 * Stand-in for the Belbelix ad SDK's StreamNativeAd, missing from the first commit: a native ad of an
 * in-feed pool, of a view type 0..9 (adType). None is ever loaded here (see StreamAdSource).
 */
package com.belbelix.sdk.nativead;

public class StreamNativeAd implements NativeAd {

    public final int adType;

    public StreamNativeAd(int adType) {
        this.adType = adType;
    }

    @Override
    public void renderAdView(NativeAdView view) {
    }
}
