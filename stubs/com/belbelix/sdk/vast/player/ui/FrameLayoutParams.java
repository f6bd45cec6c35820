/*
 * Stand-in for the Belbelix ad SDK's FrameLayoutParams, missing from the first commit: builds
 * FrameLayout.LayoutParams (like RelativeLayoutParams beside it).
 */
package com.belbelix.sdk.vast.player.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FrameLayoutParams {

    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.NO_GRAVITY;

    public FrameLayoutParams setWidth(int width) {
        this.width = width;
        return this;
    }

    public FrameLayoutParams setHeight(int height) {
        this.height = height;
        return this;
    }

    public FrameLayoutParams setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public FrameLayout.LayoutParams build() {
        return new FrameLayout.LayoutParams(width, height, gravity);
    }
}
