/*
 * Stand-in for the Belbelix ad SDK's DynamicNativeAdView, missing from the first commit: a native ad
 * view laid out from a template the ad server sends.
 */
package com.belbelix.sdk.nativead.json2view;

import android.content.Context;
import android.view.ViewGroup;

import com.belbelix.sdk.nativead.NativeAdView;

public class DynamicNativeAdView extends NativeAdView {

    public static final NativeAdView.Builder BUILDER = new NativeAdView.Builder() {
        @Override
        public NativeAdView createAdView(Context context, ViewGroup parent) {
            return new DynamicNativeAdView(context);
        }
    };

    public DynamicNativeAdView(Context context) {
        super(context);
    }
}
