/*
 * Stand-in for the BribeTra SDK's NativeAdEventListener, missing from the first commit: given to a
 * network adapter (NativeAdapter.setEventListener; the AdMob adapter ignores it).
 */
package com.bribetra.sdk.mediation.nativead;

public interface NativeAdEventListener {
}
