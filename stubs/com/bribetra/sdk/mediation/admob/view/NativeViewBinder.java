/*
 * Stand-in for the BribeTra SDK's AdMob NativeViewBinder, missing from the first commit: binds an
 * AdMob native ad into the container it is shown in. No AdMob ad is ever loaded here (see the Google
 * Mobile Ads stand-in), so there is nothing to bind.
 */
package com.bribetra.sdk.mediation.admob.view;

import android.content.Context;
import android.view.ViewGroup;

import com.bribetra.sdk.mediation.nativead.LoadedNativeAd;

public class NativeViewBinder {

    public static NativeViewBinder forAd(Context context, LoadedNativeAd ad) {
        return new NativeViewBinder();
    }

    public void bind(LoadedNativeAd ad, ViewGroup container) {
    }
}
