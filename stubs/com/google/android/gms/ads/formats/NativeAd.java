/*
 * Stand-in for Google Mobile Ads' NativeAd: the base of the native-ad formats. The stand-in never
 * delivers one (see com.google.android.gms.ads.MobileAds).
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Uri getUri();
    }
}
