/*
 * Stand-in for the Belbelix ad SDK's HierarchyVisibilityChecker, missing from the first commit: a
 * view counts as seen when it and all its parents are shown.
 */
package com.belbelix.sdk.mediation;

import android.view.View;

public class HierarchyVisibilityChecker implements VisibilityChecker {

    @Override
    public boolean isVisible(View view) {
        return view != null && view.isShown();
    }
}
