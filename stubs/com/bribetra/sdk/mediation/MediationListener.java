/*
 * Stand-in for the BribeTra SDK's MediationListener, missing from the first commit: given to a
 * network adapter (NativeAdapter.setMediationListener; the AdMob adapter ignores it).
 */
package com.bribetra.sdk.mediation;

public interface MediationListener {
}
