/*
 * Stand-in for Google Mobile Ads' AdMob mediation adapter. Requests name it as the key of their AdMob
 * network extras (AdRequest.Builder.addNetworkExtrasBundle); with no ad network it does nothing.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
