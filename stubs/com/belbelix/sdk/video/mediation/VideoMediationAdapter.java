/*
 * Stand-in for the Belbelix ad SDK's VideoMediationAdapter, missing from the first commit: a network
 * adapter for video ads, which can also show its ad.
 */
package com.belbelix.sdk.video.mediation;

import com.belbelix.sdk.mediation.MediationAdapter;

public interface VideoMediationAdapter extends MediationAdapter {

    void showAd();
}
