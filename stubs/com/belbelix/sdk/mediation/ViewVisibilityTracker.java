/*
 * Stand-in for the Belbelix ad SDK's ViewVisibilityTracker, missing from the first commit: tells when
 * a view comes into and goes out of sight. Views are not tracked here: from() gives none, which its
 * callers take as "no tracking".
 */
package com.belbelix.sdk.mediation;

import android.view.View;

public class ViewVisibilityTracker {

    private Listener listener;

    private ViewVisibilityTracker() {
    }

    public static ViewVisibilityTracker from(View view, VisibilityOptions options, VisibilityChecker checker) {
        return null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void stop() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }

    public interface Listener {

        void onViewInvisible(View view);

        void onViewVisible(View view);
    }
}
