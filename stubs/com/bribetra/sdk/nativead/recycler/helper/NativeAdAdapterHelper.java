/*
 * Stand-in for the BribeTra SDK's NativeAdAdapterHelper, missing from the first commit: watches the
 * RecyclerView of a NativeAdRecyclerAdapter to place ads as it scrolls. No ad is ever placed here, so
 * it only holds the view.
 */
package com.bribetra.sdk.nativead.recycler.helper;

import android.support.v7.widget.RecyclerView;

import com.bribetra.sdk.nativead.position.NativeAdPositionMapper;
import com.bribetra.sdk.nativead.recycler.NativeAdRecyclerAdapter;

public class NativeAdAdapterHelper<T extends RecyclerView.ViewHolder> {

    private final NativeAdRecyclerAdapter<T> adapter;
    private final NativeAdPositionMapper positionMapper;
    private final NativeAdPositionTracker<T> positionTracker;
    private RecyclerView recyclerView;

    public NativeAdAdapterHelper(NativeAdRecyclerAdapter<T> adapter,
            NativeAdPositionMapper positionMapper, NativeAdPositionTracker<T> positionTracker) {
        this.adapter = adapter;
        this.positionMapper = positionMapper;
        this.positionTracker = positionTracker;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
