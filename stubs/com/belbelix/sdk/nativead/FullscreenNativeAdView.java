/*
 * Stand-in for the Belbelix ad SDK's FullscreenNativeAdView, missing from the first commit: a native
 * ad view that fills the screen (not for lists).
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.view.ViewGroup;

public class FullscreenNativeAdView extends NativeAdView {

    public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
        @Override
        public NativeAdView createAdView(Context context, ViewGroup parent) {
            return new FullscreenNativeAdView(context);
        }
    };

    public FullscreenNativeAdView(Context context) {
        super(context);
    }
}
