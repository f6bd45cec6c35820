/*
 * Stand-in for the Belbelix ad SDK's BannerSize, missing from the first commit: the size of the ad
 * asked for.
 */
package com.belbelix.sdk.mediation;

public enum BannerSize {
    BANNER_SIZE_INTERSTITIAL
}
