/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks of an ad. With the stand-in (see
 * MobileAds) only onAdFailedToLoad is ever called; no ad opens, so onAdClosed never is.
 */
package com.google.android.gms.ads;

/**
 * Unlike the real AdListener, this one has no onAdLoaded or onAdOpened callback.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
