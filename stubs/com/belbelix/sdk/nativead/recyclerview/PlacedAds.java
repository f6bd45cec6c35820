/*
 * Stand-in for the Belbelix ad SDK's PlacedAds, missing from the first commit: which in-feed ads sit
 * at which list positions, and the mapping between the wrapped adapter's positions and the list's.
 * No ad is ever loaded here (see StreamAdSource), so none is placed: positions map one to one.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.util.Printer;

import com.belbelix.sdk.nativead.StreamAdSource;
import com.belbelix.sdk.nativead.StreamNativeAd;

import java.util.Collections;
import java.util.List;

class PlacedAds {

    private final StreamAdSource adSource;
    private final TargetAdsPositions targetPositions;
    private int wrappedItemCount;

    PlacedAds(StreamAdSource adSource, TargetAdsPositions targetPositions) {
        this.adSource = adSource;
        this.targetPositions = targetPositions;
    }

    void setWrappedItemCount(int wrappedItemCount) {
        this.wrappedItemCount = wrappedItemCount;
    }

    int getAdjustedCount() {
        return wrappedItemCount;
    }

    StreamNativeAd getAdAt(int position) {
        return null;
    }

    boolean isAdPosition(int position) {
        return false;
    }

    int getOriginalPosition(int position) {
        return position;
    }

    int getAdjustedPosition(int originalPosition) {
        return originalPosition;
    }

    /**
     * Places ads again after a change; returns how many ad rows were removed (none).
     */
    int rebuild() {
        return 0;
    }

    /**
     * The insertions and removals that bring the ads of the visible range up to date (none).
     */
    List<PlacedAdOperation> computeOperations(VisibleRange range) {
        return Collections.emptyList();
    }

    void release() {
    }

    void dump(Printer printer, String prefix) {
        printer.println(prefix + "PlacedAds: " + wrappedItemCount + " items, no ads");
    }
}
