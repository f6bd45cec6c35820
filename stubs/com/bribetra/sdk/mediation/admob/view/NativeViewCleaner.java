/*
 * Stand-in for the BribeTra SDK's AdMob NativeViewCleaner, missing from the first commit: removes what
 * NativeViewBinder bound into a container; that binder binds nothing, so there is nothing to remove.
 */
package com.bribetra.sdk.mediation.admob.view;

import android.view.ViewGroup;

public class NativeViewCleaner {

    private NativeViewCleaner() {
    }

    public static void clean(ViewGroup container) {
    }
}
