/*
 * Stand-in for the BribeTra SDK's ErrorReporter, missing from the first commit: with no ad server to
 * report to, errors are logged.
 */
package com.bribetra.sdk.util;

import android.util.Log;

import com.bribetra.sdk.model.type.AdFormat;

public class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String where, AdFormat format, Throwable t) {
        Log.e("BribeTra", where + " (" + format + ")", t);
    }

    public static void report(String where, Throwable t) {
        Log.e("BribeTra", where, t);
    }
}
