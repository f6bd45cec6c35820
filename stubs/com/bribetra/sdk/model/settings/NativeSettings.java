/*
 * Stand-in for the BribeTra SDK's NativeSettings, missing from the first commit: how many native ads
 * to load and where to place them. With no ad server, every count is 0 and there are no positions.
 */
package com.bribetra.sdk.model.settings;

import java.util.Collection;
import java.util.Collections;

public class NativeSettings {

    private final int initialLoadCount = 0;
    private final int batchLoadCount = 0;
    private final int poolSize = 0;
    private final int repeatFrequency = 0;
    private final Collection<Integer> fixedPositions = Collections.emptyList();

    public static int getInitialLoadCount(NativeSettings settings) {
        return settings == null ? 0 : settings.initialLoadCount;
    }

    public static int getBatchLoadCount(NativeSettings settings) {
        return settings == null ? 0 : settings.batchLoadCount;
    }

    public static int getPoolSize(NativeSettings settings) {
        return settings == null ? 0 : settings.poolSize;
    }

    public static Collection<Integer> getFixedPositions(NativeSettings settings) {
        return settings == null ? Collections.<Integer>emptyList() : settings.fixedPositions;
    }

    public static int getRepeatFrequency(NativeSettings settings) {
        return settings == null ? 0 : settings.repeatFrequency;
    }
}
