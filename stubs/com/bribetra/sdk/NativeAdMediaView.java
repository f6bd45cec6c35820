/*
 * Stand-in for the BribeTra SDK's NativeAdMediaView, missing from the first commit: the view that plays a native ad's media. No native ad
 * is ever filled here, so it stays empty.
 */
package com.bribetra.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdMediaView extends FrameLayout {

    public NativeAdMediaView(Context context) {
        super(context);
    }

    public NativeAdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
