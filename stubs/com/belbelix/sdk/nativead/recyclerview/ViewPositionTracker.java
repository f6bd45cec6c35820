/*
 * Stand-in for the Belbelix ad SDK's ViewPositionTracker, missing from the first commit: follows which
 * positions of the RecyclerView are on screen and reports changes.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Printer;

class ViewPositionTracker {

    private final Listener listener;
    private RecyclerView recyclerView;
    private VisibleRange lastRange;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            VisibleRange range = getVisibleRange();
            if (range != null && (lastRange == null || range.first != lastRange.first
                    || range.last != lastRange.last)) {
                lastRange = range;
                listener.onVisibleRangeChanged(range);
            }
        }
    };

    ViewPositionTracker(Listener listener) {
        this.listener = listener;
    }

    void attach(RecyclerView view) {
        detach();
        recyclerView = view;
        recyclerView.addOnScrollListener(scrollListener);
    }

    void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
        lastRange = null;
    }

    /**
     * The positions on screen, or null with no RecyclerView attached (or no linear layout).
     */
    VisibleRange getVisibleRange() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return null;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return new VisibleRange(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition());
    }

    void dump(Printer printer, String prefix) {
        printer.println(prefix + "ViewPositionTracker: " + (recyclerView == null ? "detached" : "attached"));
    }

    interface Listener {

        void onVisibleRangeChanged(VisibleRange range);
    }
}
