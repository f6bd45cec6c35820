/*
 * Stand-in for the BribeTra SDK's AdChoicesView, missing from the first commit: the AdChoices badge of a native ad. No native ad
 * is ever filled here, so it stays empty.
 */
package com.bribetra.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context) {
        super(context);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
