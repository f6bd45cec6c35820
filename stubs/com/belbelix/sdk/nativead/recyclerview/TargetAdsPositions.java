/*
 * Stand-in for the Belbelix ad SDK's TargetAdsPositions, missing from the first commit: the list
 * positions the ad server wants in-feed ads at, per ad unit. With no ad server there are none.
 */
package com.belbelix.sdk.nativead.recyclerview;

import com.belbelix.sdk.base.AdUnitStorage;

class TargetAdsPositions {

    private final AdUnitStorage adUnitStorage;

    TargetAdsPositions(AdUnitStorage adUnitStorage) {
        this.adUnitStorage = adUnitStorage;
    }
}
