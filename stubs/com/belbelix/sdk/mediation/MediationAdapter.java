/*
 * Stand-in for the Belbelix ad SDK's MediationAdapter, missing from the first commit: loads and shows
 * the ad of one network, following the activity's life.
 */
package com.belbelix.sdk.mediation;

public interface MediationAdapter {

    void onActivityResumed();

    void onActivityPaused();

    void onActivityDestroyed();

    void loadAd();

    void interruptLoadAd();

    void invalidateAd();
}
