/*
 * Holds one ad row whose item view is the binder's inflated root, and passes each pool entry to
 * that binder.
 */
package com.bribetra.sdk.nativead.recycler;

import android.support.v7.widget.RecyclerView;

import com.bribetra.sdk.nativead.pool.PoolEntry;
import com.bribetra.sdk.nativead.view.NativeAdViewBinder;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    private NativeAdViewBinder binder = null;

    public NativeAdViewHolder(NativeAdViewBinder binder) {
        super(binder.getRootView());
        this.binder = binder;
    }

    public void bind(PoolEntry entry) {
        this.binder.bind(entry);
    }
}
