/*
 * Wraps a visibility listener and passes on only real changes. Repeated visible or invisible
 * reports are dropped, so the delegate sees alternating calls starting with the first state
 * reported.
 */
package com.belbelix.sdk.vast.player.ui;

import android.view.View;

import com.belbelix.sdk.mediation.ViewVisibilityTracker;

class VisibilityChangeFilter implements ViewVisibilityTracker.Listener {

    /**
     * The value -1 matches neither VISIBLE nor INVISIBLE, so the first report of either kind is
     * passed on.
     */
    private static final int NONE = -1;

    private final ViewVisibilityTracker.Listener delegate;
    int lastState = NONE;

    VisibilityChangeFilter(ViewVisibilityTracker.Listener viewVisibilityListener) {
        this.delegate = viewVisibilityListener;
    }

    @Override
    public void onViewInvisible(View view) {
        if (lastState != View.INVISIBLE) {
            delegate.onViewInvisible(view);
            lastState = View.INVISIBLE;
        }
    }

    @Override
    public void onViewVisible(View view) {
        if (lastState != View.VISIBLE) {
            delegate.onViewVisible(view);
            lastState = View.VISIBLE;
        }
    }
}
