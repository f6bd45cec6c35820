/*
 * Stand-in for the Belbelix ad SDK's NativeMediationListener, missing from the first commit: what a
 * native-ad network adapter reports.
 */
package com.belbelix.sdk.nativead.mediation;

import com.belbelix.sdk.mediation.AdapterStatus;

import java.util.List;

public interface NativeMediationListener {

    void onStartLoad();

    void onBannerLoaded();

    void onFailedToLoad(AdapterStatus status);

    void onBannerShow(List<String> impressionUrls);

    void onBannerClicked(List<String> clickUrls, List<String> impressionUrls);

    void onBannerClose();

    void onVideoComplete();
}
