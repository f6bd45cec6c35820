/*
 * Stand-in for the Belbelix ad SDK's VideoMediationListener, missing from the first commit: what a
 * video network adapter reports.
 */
package com.belbelix.sdk.video.mediation;

import com.belbelix.sdk.mediation.AdapterStatus;

import java.util.List;

public interface VideoMediationListener {

    void onBannerLoaded();

    void onFailedToLoad(AdapterStatus status);

    void onBannerClicked(List<String> clickUrls, List<String> impressionUrls);

    void onBannerShow(List<String> impressionUrls);

    void onBannerClose();

    void onVideoComplete();
}
