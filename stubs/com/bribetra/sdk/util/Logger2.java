/*
 * Stand-in for the BribeTra SDK's logger, missing from the first commit: writes to the Android log.
 */
package com.bribetra.sdk.util;

import android.util.Log;

public class Logger2 {

    private static final String TAG = "BribeTra";

    private Logger2() {
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
