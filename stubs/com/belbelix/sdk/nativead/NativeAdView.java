/*
 * Stand-in for the Belbelix ad SDK's NativeAdView, missing from the first commit: the view a native ad
 * is rendered into. No native ad is ever loaded here, so nothing is rendered: it has no media
 * container and no clickable views.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbelix.sdk.nativeassets.model.NativeAdData;

import java.util.Collection;
import java.util.Collections;

public class NativeAdView extends FrameLayout {

    private Attributes attributes;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    /**
     * The view a video is placed in, or null when the view has none.
     */
    public View getMediaContainerView() {
        return null;
    }

    /**
     * Fills the view with the ad's texts and images, and the media view if any.
     */
    public void renderAdData(NativeAdData.AdData adData, View iconView, View mediaView) {
    }

    public Collection<View> getClickableViews() {
        return Collections.emptyList();
    }

    /**
     * Makes the view of one native-ad row.
     */
    public interface Builder {

        NativeAdView createAdView(Context context, ViewGroup parent);
    }

    /**
     * How the publisher styles the view.
     */
    public static class Attributes {
    }
}
