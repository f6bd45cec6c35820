/*
 * Stand-in for the Belbelix ad SDK's VideoAdCallback, missing from the first commit: what happens to
 * a video ad.
 */
package com.belbelix.sdk.video.listeners;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.video.VideoAd;

public interface VideoAdCallback {

    void onAdLoaded(VideoAd ad);

    void onAdFailed(VideoAd ad, ResponseStatus responseStatus);

    void onAdOpened(VideoAd ad);

    void onAdClicked(VideoAd ad);

    void onAdClosed(VideoAd ad);

    void onAdCompleted(VideoAd ad);
}
