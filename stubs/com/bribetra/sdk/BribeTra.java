/*
 * Stand-in for the BribeTra ad SDK's entry class: there is no ad network here, so every request
 * answers "no ad". The interstitial is never ready and showing it does nothing; a banner is hidden.
 * Nothing here throws.
 */
package com.bribetra.sdk;

import android.app.Activity;
import android.view.View;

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
}
