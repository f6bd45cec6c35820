/*
 * Stand-in for the Belbelix ad SDK's VisibilityChecker, missing from the first commit: decides
 * whether a view counts as seen.
 */
package com.belbelix.sdk.mediation;

import android.view.View;

public interface VisibilityChecker {

    boolean isVisible(View view);
}
