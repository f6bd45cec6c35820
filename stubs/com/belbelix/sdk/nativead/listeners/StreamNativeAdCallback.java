/*
 * Stand-in for the Belbelix ad SDK's StreamNativeAdCallback, missing from the first commit: told when
 * the in-feed ads of a list could not be loaded.
 */
package com.belbelix.sdk.nativead.listeners;

public interface StreamNativeAdCallback {

    void onStreamAdLoadFailed();
}
