/*
 * Stand-in for the BribeTra SDK's BannerView: the view that layouts hold for a banner. No banner is
 * ever filled, so it is an empty FrameLayout that stays hidden (GONE).
 */
package com.bribetra.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }
}
