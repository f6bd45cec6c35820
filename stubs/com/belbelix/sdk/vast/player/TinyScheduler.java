/*
 * Stand-in for the Belbelix ad SDK's TinyScheduler, missing from the first commit: calls its listener
 * every period (250 ms unless given) on the handler's thread, from start() until stop().
 */
package com.belbelix.sdk.vast.player;

import android.os.Handler;

public class TinyScheduler {

    private static final long DEFAULT_PERIOD_MS = 250L;

    private final Handler handler;
    private final long periodMs;
    private Listener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                if (listener != null) {
                    listener.doStuff();
                }
                if (running) {
                    handler.postDelayed(this, periodMs);
                }
            }
        }
    };

    public TinyScheduler(Handler handler) {
        this(handler, DEFAULT_PERIOD_MS);
    }

    public TinyScheduler(Handler handler, long periodMs) {
        this.handler = handler;
        this.periodMs = periodMs;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts (or restarts) the ticks: the first one comes a period from now.
     */
    public void start() {
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void destroy() {
        stop();
        listener = null;
    }

    public interface Listener {

        void doStuff();
    }
}
