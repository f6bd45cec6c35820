/*
 * Stand-in for the Belbelix ad SDK's Logger, missing from the first commit: writes to the Android
 * log. VASTLog calls it by reflection with (String, String[]) and (String, String[], Throwable); the
 * String[] holds values for the message's %s placeholders and may be null.
 */
package com.belbelix.sdk.logger;

import android.util.Log;

public class Logger {

    private static final String TAG = "Belbelix";

    private Logger() {
    }

    private static String format(String message, String[] args) {
        return args == null || args.length == 0 ? message : String.format(message, (Object[]) args);
    }

    public static void verbose(String message, String... args) {
        Log.v(TAG, format(message, args));
    }

    public static void debug(String message, String... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, String... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, String... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, String... args) {
        Log.e(TAG, format(message, args));
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void error(String message, String[] args, Throwable t) {
        Log.e(TAG, format(message, args), t);
    }
}
