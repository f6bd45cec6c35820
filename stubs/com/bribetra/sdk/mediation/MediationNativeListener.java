/*
 * Stand-in for the BribeTra SDK's MediationNativeListener, missing from the first commit: told when
 * a network adapter's native-ad load fails.
 */
package com.bribetra.sdk.mediation;

public interface MediationNativeListener {

    void onLoadFailed(MediationException exception);
}
