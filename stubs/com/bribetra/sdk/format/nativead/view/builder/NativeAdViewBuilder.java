/*
 * Stand-in for the BribeTra SDK's NativeAdViewBuilder, missing from the first commit: how a network
 * adapter builds a native-ad view (NativeAdapter.createMediaView; the AdMob adapter builds none).
 */
package com.bribetra.sdk.format.nativead.view.builder;

public class NativeAdViewBuilder {
}
