/*
 * Stand-in for the Belbelix ad SDK's VideoAd, missing from the first commit: a video interstitial ad
 * (see VideoAdPool).
 */
package com.belbelix.sdk.video;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.video.listeners.VideoAdCallback;

public interface VideoAd extends Ad {

    void reloadAd();

    void showAd();

    boolean isReady();

    void setCallback(VideoAdCallback callback);

    boolean isCloseButtonEnabled();
}
