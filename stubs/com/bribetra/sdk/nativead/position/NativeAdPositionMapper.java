/*
 * Stand-in for the BribeTra SDK's NativeAdPositionMapper, missing from the first commit: maps list
 * positions between the content adapter and the list with ad rows. No native ad is ever filled here,
 * so no ad row is inserted: positions map one to one and the ad count is 0.
 */
package com.bribetra.sdk.nativead.position;

import com.bribetra.sdk.nativead.pool.NativeAdLoadingPool;
import com.bribetra.sdk.nativead.pool.PoolEntry;

public class NativeAdPositionMapper {

    private final NativeAdLoadingPool loadingPool;
    private final AdPositions positions;
    private PositionInsertListener positionInsertListener;

    public NativeAdPositionMapper(NativeAdLoadingPool loadingPool, AdPositions positions) {
        this.loadingPool = loadingPool;
        this.positions = positions;
    }

    public void setPositionInsertListener(PositionInsertListener listener) {
        this.positionInsertListener = listener;
    }

    public int toLayoutPosition(int adapterPosition) {
        return adapterPosition;
    }

    public int toAdapterPosition(int layoutPosition) {
        return layoutPosition;
    }

    /**
     * The pool entry shown at an ad position: none, as no ad row is ever inserted.
     */
    public PoolEntry getEntry(int layoutPosition) {
        return null;
    }

    public int getAdCount(int contentCount) {
        return 0;
    }

    public interface PositionInsertListener {

        void onNativeAdInserted(int layoutPosition, PoolEntry poolEntry);
    }
}
