/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which never loads an ad: interstitials
 * are never loaded, banners (AdView) stay hidden, and every load reports onAdFailedToLoad with
 * AdRequest.ERROR_CODE_NO_FILL on the main looper. Nothing here throws.
 *
 * Why a stand-in: the served com.google.android.gms:play-services-ads 8.4.0 was tried under
 * Robolectric and is unusable there: without the com.google.android.gms.version meta-data it throws,
 * and with it, it waits on its web view and delivers stray failures seconds later.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Starts the SDK with the app's AdMob application id. With no ad network, there is nothing to start.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
