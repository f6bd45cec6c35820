/*
 * Removes from a map of native ads to Long values every ad that is currently placed at a position
 * inside a visible range, and returns the rest as a new read-only map. collectVisibleAds gathers
 * the ads whose placed position lies in the inclusive range first to last, skipping null entries,
 * and excludeAds copies every entry whose key is not in that set. For example, with ads placed at
 * 3 and 10 and a range of 2 to 6, only the ad at 3 is dropped. The input map is read and left as
 * it is.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.belbelix.sdk.nativead.StreamNativeAd;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class VisibleAdsFilter {

    static Map<StreamNativeAd, Long> filterVisibleAds(@NonNull Map<StreamNativeAd, Long> nativeAds,
                                                      @NonNull SparseArrayCompat<StreamNativeAd> placedPositions,
                                                      @NonNull VisibleRange range) {
        Set<StreamNativeAd> visibleAds = collectVisibleAds(placedPositions, range);
        Map<StreamNativeAd, Long> filteredAds = excludeAds(nativeAds, visibleAds);
        return Collections.unmodifiableMap(filteredAds);
    }

    static HashMap<StreamNativeAd, Long> excludeAds(@NonNull Map<StreamNativeAd, Long> nativeAds,
                                                    @NonNull Set<StreamNativeAd> skippedAds) {
        HashMap<StreamNativeAd, Long> result = new HashMap<>();
        for (Map.Entry<StreamNativeAd, Long> entry : nativeAds.entrySet()) {
            if (!skippedAds.contains(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    static Set<StreamNativeAd> collectVisibleAds(@NonNull SparseArrayCompat<StreamNativeAd> placedPositions,
                                                 @NonNull VisibleRange range) {
        int first = range.first;
        int last = range.last;

        Set<StreamNativeAd> result = new HashSet<>();

        for (int i = placedPositions.size() - 1; i >= 0; i--) {
            int pos = placedPositions.keyAt(i);
            StreamNativeAd nativeAd = placedPositions.valueAt(i);
            if (nativeAd != null && first <= pos && pos <= last) {
                result.add(nativeAd);
            }
        }

        return result;
    }
}
