/*
 * Stand-in for the Belbelix ad SDK's MediationLogger, missing from the first commit: the adapters'
 * logger, writing to the Android log.
 */
package com.belbelix.sdk.mediation;

import android.util.Log;

public class MediationLogger {

    public static final MediationLogger LOGGER = new MediationLogger();

    private MediationLogger() {
    }

    public void error(String message) {
        Log.e("Belbelix", message);
    }

    public void error(String message, Throwable t) {
        Log.e("Belbelix", message, t);
    }
}
