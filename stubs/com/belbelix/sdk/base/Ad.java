/*
 * Stand-in for the Belbelix ad SDK's Ad, missing from the first commit: an ad of one ad unit, bound
 * to the activity it is shown in.
 */
package com.belbelix.sdk.base;

import android.content.Context;

public interface Ad {

    void onActivityResumed();

    void onActivityPaused();

    void onActivityDestroyed();

    String getAdUnitId();

    Context getContext();
}
