/*
 * Stand-in for Google Mobile Ads' NativeContentAd: a native ad for content. The stand-in never
 * delivers one (see com.google.android.gms.ads.MobileAds), so its listener is never called.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();

    public abstract void destroy();
}
