/*
 * Stand-in for the BribeTra SDK's NativeAdPositionTracker, missing from the first commit: follows
 * which list positions are requested and bound, to fetch ads ahead of them. No ad is ever fetched
 * here, so nothing is tracked.
 */
package com.bribetra.sdk.nativead.recycler.helper;

import android.support.v7.widget.RecyclerView;

import com.bribetra.sdk.nativead.position.NativeAdPositionMapper;

public class NativeAdPositionTracker<T extends RecyclerView.ViewHolder> {

    private final NativeAdPositionMapper positionMapper;

    public NativeAdPositionTracker(NativeAdPositionMapper positionMapper) {
        this.positionMapper = positionMapper;
    }

    public void onPositionRequested(int position) {
    }

    public void onPositionBound(int position) {
    }
}
