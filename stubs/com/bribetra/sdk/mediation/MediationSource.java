/*
 * Stand-in for the BribeTra SDK's MediationSource, missing from the first commit: the network an
 * adapter loads from (the AdMob adapter's is AdMobSdkConfig).
 */
package com.bribetra.sdk.mediation;

public interface MediationSource {

    String getName();
}
