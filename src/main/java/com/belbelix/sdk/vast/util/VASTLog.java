package com.belbelix.sdk.vast.util;

import android.util.Log;

/**
 * Static logging facade; every message gets a "[VAST] " prefix, and the tagged variants nest the
 * tag, e.g. "[VAST] [Player] text".
 */
public final class VASTLog {

    private static final String TAG = "VAST";

    private static boolean debugMode = false;
    private static Logger customLogger;

    /**
     * Default logger: each call is forwarded by method name, through reflection, to the static
     * methods of com.belbelix.sdk.logger.Logger.
     */
    private static final Logger defaultLogger = new Logger() {
        @Override
        public void error(String message) {
            VASTLog.reflectLog("error", message);
        }

        @Override
        public void error(String message, Throwable throwable) {
            reflectLogThrowable("error", message, throwable);
        }

        @Override
        public void warn(String message) {
            VASTLog.reflectLog("warn", message);
        }

        @Override
        public void info(String message) {
            VASTLog.reflectLog("info", message);
        }

        @Override
        public void debug(String message) {
            VASTLog.reflectLog("debug", message);
        }

        @Override
        public void verbose(String message) {
            VASTLog.reflectLog("verbose", message);
        }
    };

    // Can't be instantiated.
    private VASTLog() {
    }

    private static Logger currentLogger() {
        return customLogger == null ? defaultLogger : customLogger;
    }

    /**
     * Passing null restores the default logger.
     */
    public static void setLogger(Logger logger) {
        customLogger = logger;
    }

    /**
     * Get debug log status.
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Set debug log status.
     *
     * @param isShowDebugLog debug log status.
     */
    public static void setDebugMode(boolean isShowDebugLog) {
        VASTLog.debugMode = isShowDebugLog;
    }

    /**
     * Calls {@link Logger#debug(String)} if debug mode is on or the tag is loggable at {@link Log#DEBUG}.
     */
    public static void d(String message) {
        // Debug, info and verbose are gated on debug mode or the Android log level; error and warn
        // are always passed on.
        if (debugMode || Log.isLoggable(TAG, Log.DEBUG)) {
            currentLogger().debug("[" + TAG + "] " + message);
        }
    }

    /**
     * Same as {@link #d(String)}, with the given tag prepended to the message.
     */
    public static void d(String tag, String message) {
        d("[" + tag + "] " + message);
    }

    /**
     * Calls {@link Logger#info(String)} if debug mode is on or the tag is loggable at {@link Log#INFO}.
     */
    public static void i(String message) {
        if (debugMode || Log.isLoggable(TAG, Log.INFO)) {
            currentLogger().info("[" + TAG + "] " + message);
        }
    }

    /**
     * Same as {@link #i(String)}, with the given tag prepended to the message.
     */
    public static void i(String tag, String message) {
        i("[" + tag + "] " + message);
    }

    /**
     * Calls {@link Logger#error(String)}.
     */
    public static void e(String message) {
        currentLogger().error("[" + TAG + "] " + message);
    }

    /**
     * Same as {@link #e(String)}, with the given tag prepended to the message.
     */
    public static void e(String tag, String message) {
        e("[" + tag + "] " + message);
    }

    /**
     * Calls {@link Logger#error(String, Throwable)}.
     */
    public static void e(String message, Throwable throwable) {
        currentLogger().error("[" + TAG + "] " + message, throwable);
    }

    /**
     * Same as {@link #e(String, Throwable)}, with the given tag prepended to the message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        e("[" + tag + "] " + message, throwable);
    }

    /**
     * Calls {@link Logger#warn(String)}.
     */
    public static void w(String message) {
        currentLogger().warn("[" + TAG + "] " + message);
    }

    /**
     * Same as {@link #w(String)}, with the given tag prepended to the message.
     */
    public static void w(String tag, String message) {
        w("[" + tag + "] " + message);
    }

    /**
     * Calls {@link Logger#verbose(String)} if debug mode is on or the tag is loggable at {@link Log#VERBOSE}.
     */
    public static void v(String message) {
        if (debugMode || Log.isLoggable(TAG, Log.VERBOSE)) {
            currentLogger().verbose("[" + TAG + "] " + message);
        }
    }

    /**
     * Same as {@link #v(String)}, with the given tag prepended to the message.
     */
    public static void v(String tag, String message) {
        v("[" + tag + "] " + message);
    }

    public interface Logger {

        void error(String message);

        void error(String message, Throwable throwable);

        void warn(String message);

        void info(String message);

        void debug(String message);

        void verbose(String message);
    }

    private static void reflectLog(String method, String message) {
        try {
            buildLoggerCall(method, message)
                    .invoke();
        } catch (Exception ex) {
            // A failed reflective call, for example a missing class or method, is written to the
            // Android log and never thrown to the caller.
            Log.e(TAG, "Failed to log", ex);
        }
    }

    private static void reflectLogThrowable(String method, String message, Throwable throwable) {
        try {
            buildLoggerCall(method, message)
                    .addParam(Throwable.class, throwable)
                    .invoke();
        } catch (Exception ex) {
            Log.e(TAG, "Failed to log", ex);
        }
    }

    // Builds a static call to the SDK logger, looked up by name at runtime
    private static Reflection.MethodInvoker buildLoggerCall(String method, String message) throws ClassNotFoundException {
        // Lookup uses exact parameter types, so the target must be a static method taking (String,
        // String[]), or (String, String[], Throwable) for the throwable variant. The String[]
        // argument is always null.
        return MethodInvokerFactory.newInvoker(null, method)
                .useStaticClass(Class.forName("com.belbelix.sdk.logger.Logger"))
                .addParam(String.class, message)
                .addParam(String[].class, null);
    }

}
