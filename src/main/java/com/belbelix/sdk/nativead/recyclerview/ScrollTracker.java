/*
 * Reports to a callback whether a RecyclerView is scrolling, using one of two strategies chosen at
 * attach time from the view's nested-scrolling flag. With nested scrolling enabled it adds a
 * RecyclerView scroll listener and maps scroll states to a boolean. With it disabled the list
 * scrolls inside an ancestor NestedScrollView, so it listens to view-tree scroll changes of that
 * ancestor and infers the stop with a short delayed position check. attach returns a tracker
 * holding whichever listener it installed; detach must be called with the same view, and it
 * chooses which listener to remove by reading the same flag again.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.belbelix.sdk.utils.ViewUtils;

class ScrollTracker {

    private static class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        final ScrollStateCallback listener;

        RecyclerScrollListener(@NonNull ScrollStateCallback listener) {
            this.listener = listener;
        }

        /**
         * Both dragging and settling count as scrolling; only the idle state reports false.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            listener.onScrollingChanged(newState != RecyclerView.SCROLL_STATE_IDLE);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // no-op
        }
    }

    private static class TreeScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        final ScrollStateCallback listener;
        final NestedScrollView scrollView;

        /**
         * Scroll offsets recorded at the last change, which the delayed check compares against the
         * current offsets.
         */
        long scrollX = 0;
        long scrollY = 0;

        TreeScrollListener(@NonNull ScrollStateCallback listener, @NonNull NestedScrollView scrollView) {
            this.listener = listener;
            this.scrollView = scrollView;
            // Seeding with the current offsets lets the first delayed check compare against a real
            // position rather than zero.
            this.scrollX = scrollView.getScrollX();
            this.scrollY = scrollView.getScrollY();
        }

        // Runs shortly after the last scroll change; an unchanged position means scrolling has stopped
        final Runnable scrollCheck = new Runnable() {
            @Override
            public void run() {
                boolean scrollStopped = scrollX - scrollView.getScrollX() == 0
                        && scrollY - scrollView.getScrollY() == 0;
                listener.onScrollingChanged(!scrollStopped);
            }
        };

        @Override
        public void onScrollChanged() {
            // Debounce: each change cancels the pending check and schedules a new one 10 ms out.
            // With changes arriving 5 ms apart, no check runs until 10 ms after the last change,
            // which is when the stop is reported.
            scrollView.removeCallbacks(scrollCheck);
            scrollX = scrollView.getScrollX();
            scrollY = scrollView.getScrollY();
            scrollView.postDelayed(scrollCheck, 10);

            // Every change reports true, so the callback sees repeated true values while scrolling
            // continues.
            listener.onScrollingChanged(true); // start

        }
    }

    interface ScrollStateCallback {
        void onScrollingChanged(boolean isScrolling);
    }

    RecyclerScrollListener scrollListener;
    TreeScrollListener treeObserverListener;

    /**
     * Returns null when nested scrolling is disabled and no NestedScrollView ancestor exists,
     * because no listener is installed in that case.
     */
    @Nullable
    static ScrollTracker attach(@NonNull RecyclerView view, @NonNull ScrollStateCallback listener) {
        ScrollTracker tracker = null;
        if (!view.isNestedScrollingEnabled()) {
            NestedScrollView scrollView = ViewUtils.getAncestor(view, NestedScrollView.class);
            if (scrollView != null) {
                TreeScrollListener treeObserverListener = new TreeScrollListener(listener, scrollView);
                view.getViewTreeObserver().addOnScrollChangedListener(treeObserverListener);
                tracker = new ScrollTracker(treeObserverListener);
            }
        } else {
            RecyclerScrollListener recyclerViewOnScrollListener = new RecyclerScrollListener(listener);
            view.addOnScrollListener(recyclerViewOnScrollListener);
            tracker = new ScrollTracker(recyclerViewOnScrollListener);
        }
        return tracker;
    }

    private ScrollTracker(TreeScrollListener listener) {
        this.treeObserverListener = listener;
    }

    private ScrollTracker(RecyclerScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Reads isNestedScrollingEnabled again to decide which listener to remove, so it matches what
     * attach installed only while the flag keeps its value. Both fields are cleared afterwards,
     * making a second detach do nothing.
     */
    void detach(@NonNull RecyclerView view) {
        if (!view.isNestedScrollingEnabled()) {
            if (treeObserverListener != null) {
                view.getViewTreeObserver().removeOnScrollChangedListener(treeObserverListener);
            }
        } else {
            if (scrollListener != null) {
                view.removeOnScrollListener(scrollListener);
            }
        }
        this.treeObserverListener = null;
        this.scrollListener = null;
    }
}
