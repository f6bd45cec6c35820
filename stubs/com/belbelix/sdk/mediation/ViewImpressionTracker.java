/*
 * Stand-in for the Belbelix ad SDK's ViewImpressionTracker, missing from the first commit: tells when
 * a shown ad view counts as an impression (see ViewImpressionTrackerManager, which tracks none here).
 */
package com.belbelix.sdk.mediation;

import android.view.View;

public class ViewImpressionTracker {

    private ViewImpressionTracker() {
    }

    public interface Listener {

        void recordImpression(View view);
    }
}
