/*
 * Stand-in for the BribeTra SDK's NativeAdRecyclerLogger, missing from the first commit: writes to
 * the Android log.
 */
package com.bribetra.sdk.nativead.recycler.logging;

import android.util.Log;

public class NativeAdRecyclerLogger {

    private NativeAdRecyclerLogger() {
    }

    public static void logError(String where, Throwable t) {
        Log.e("BribeTra", where, t);
    }
}
