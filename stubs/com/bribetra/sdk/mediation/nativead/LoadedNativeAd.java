/*
 * Stand-in for the BribeTra SDK's LoadedNativeAd, missing from the first commit: a native ad that a
 * network adapter loaded, with the network's own ad object. None is ever loaded here.
 */
package com.bribetra.sdk.mediation.nativead;

import android.view.ViewGroup;

import com.bribetra.sdk.NativeAd;

public class LoadedNativeAd implements NativeAd {

    public final NativeAdapter adapter;
    public final Object networkAd;
    public final ViewHolder viewHolder = new ViewHolder();
    public NativeImage icon;
    public NativeImage cover;
    public Float rating;
    public boolean destroyed;
    public MediationNativeAdListener mediationListener;
    private String title;
    private String description;
    private String callToAction;
    private String advertiser;

    public LoadedNativeAd(NativeAdapter adapter, Object networkAd) {
        this.adapter = adapter;
        this.networkAd = networkAd;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * Shows the ad in the container (which the network's views are bound into).
     */
    public void attachTo(ViewGroup container, boolean clickable) {
        viewHolder.container = container;
    }

    public void detach() {
        viewHolder.container = null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCallToAction() {
        return callToAction;
    }

    @Override
    public String getAdvertiser() {
        return advertiser;
    }

    @Override
    public Float getRating() {
        return rating;
    }

    @Override
    public Image getIcon() {
        return icon;
    }

    @Override
    public Image getCoverImage() {
        return cover;
    }

    /**
     * The views the ad is shown in.
     */
    public static class ViewHolder {

        public ViewGroup container;
    }

    /**
     * An image asset given by its URL.
     */
    public static class NativeImage extends NativeAd.Image {

        public String url;

        public NativeImage(Type type) {
            super(type);
        }
    }

    public interface MediationNativeAdListener {

        void onClicked();
    }
}
