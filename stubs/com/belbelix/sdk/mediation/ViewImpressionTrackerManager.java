/*
 * Stand-in for the Belbelix ad SDK's ViewImpressionTrackerManager, missing from the first commit: the
 * impression trackers of an adapter's ad views. No ad is ever shown here, so none is tracked: add
 * answers false.
 */
package com.belbelix.sdk.mediation;

import android.util.Printer;
import android.view.View;

public class ViewImpressionTrackerManager {

    public boolean add(View adView, ViewImpressionTracker.Listener listener, ImpressionOptions options,
            VisibilityChecker checker) {
        return false;
    }

    public void clear() {
    }

    public void dump(Printer printer, String prefix) {
        printer.println(prefix + "ViewImpressionTrackerManager: no trackers");
    }
}
