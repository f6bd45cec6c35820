/*
 * Stand-in for the BribeTra ad SDK's entry class: there is no ad network here, so every request
 * answers "no ad". The interstitial is never ready and showing it does nothing; a banner is hidden.
 * Nothing here throws.
 */
package com.bribetra.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class BribeTra {

    private BribeTra() {
    }

    /**
     * Sets the key the app is known by at the ad network. With no network, nothing uses it.
     */
    public static void setAppKey(String appKey) {
    }

    /**
     * The full-screen ad shown between screens.
     */
    public static final class Interstitial {

        private Interstitial() {
        }

        /**
         * Asks for an interstitial for this activity. No ad is ever filled.
         */
        public static void load(Activity activity) {
        }

        /**
         * Whether an interstitial is loaded and can be shown: never, as no ad is filled.
         */
        public static boolean isReady(Activity activity) {
            return false;
        }

        /**
         * Shows the loaded interstitial; with none loaded, nothing is shown.
         */
        public static void show(Activity activity) {
        }
    }

    /**
     * The banner shown in a BannerView of the screen's layout.
     */
    public static final class Banner {

        private Banner() {
        }

        /**
         * Asks for a banner for this view. No ad is filled, so the view stays hidden.
         */
        public static void load(BannerView bannerView) {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Native ads shown in the app's own views (used by the SDK's native-ad pool).
     */
    public static final class Native {

        private Native() {
        }

        /**
         * Shows a loaded native ad in the container. No native ad is ever filled, so none is linked.
         */
        public static void link(ViewGroup container, NativeAd nativeAd) {
        }

        /**
         * Releases a native ad that is no longer wanted; with none ever filled, nothing to release.
         */
        public static void destroy(NativeAd nativeAd) {
        }
    }

    /**
     * Loads the image assets of native ads into image views (used by the SDK's native-ad views).
     */
    public static final class ImageLoader {

        private ImageLoader() {
        }

        /**
         * No native ad is ever filled, so there is no image to load: the view is cleared.
         */
        public static void load(ImageView imageView, NativeAd.Image image) {
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
    }
}
