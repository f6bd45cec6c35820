/*
 * Stand-in for the Belbelix ad SDK's VastEventReceiver, missing from the first commit: carries the
 * events of the full-screen VAST activities (VastActivity, FullscreenActivity) to the one callback
 * subscribed by whoever started them.
 */
package com.belbelix.sdk.vast.player;

import android.content.Context;

public class VastEventReceiver {

    private static Callback callback;

    private VastEventReceiver() {
    }

    public static synchronized void subscribe(Callback newCallback) {
        callback = newCallback;
    }

    public static synchronized void unsubscribe() {
        callback = null;
    }

    private static synchronized Callback current() {
        return callback;
    }

    public static void sendClicked(Context context) {
        Callback c = current();
        if (c != null) {
            c.clicked();
        }
    }

    public static void sendCompleted(Context context) {
        Callback c = current();
        if (c != null) {
            c.completed();
        }
    }

    public static void sendStarted(Context context) {
        Callback c = current();
        if (c != null) {
            c.started();
        }
    }

    public static void sendClosed(Context context) {
        Callback c = current();
        if (c != null) {
            c.closed();
        }
    }

    public static void sendError(Context context) {
        Callback c = current();
        if (c != null) {
            c.error();
        }
    }

    public interface Callback {

        void clicked();

        void completed();

        void started();

        void closed();

        void error();
    }
}
