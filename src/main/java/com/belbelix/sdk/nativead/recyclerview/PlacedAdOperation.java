/*
 * Deferred adapter notifications for ad slots: each subclass stores one adapter position and, when
 * applyTo is called, replays it on the given adapter as a removal or an insertion, so a list of
 * them can be computed first and applied later in order.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

abstract class PlacedAdOperation {

    abstract void applyTo(@NonNull RecyclerView.Adapter adapter);

    static class RemoveOperation extends PlacedAdOperation {

        final int position;

        RemoveOperation(int position) {
            this.position = position;
        }

        @Override
        void applyTo(@NonNull RecyclerView.Adapter adapter) {
            adapter.notifyItemRemoved(position);
        }
    }

    static class InsertOperation extends PlacedAdOperation {

        final int position;

        InsertOperation(int position) {
            this.position = position;
        }

        @Override
        void applyTo(@NonNull RecyclerView.Adapter adapter) {
            // Only positions above 0 get a single-item insert; an insert at 0 or below is reported
            // as a full data-set change instead.
            if (position > 0) {
                adapter.notifyItemInserted(position);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
