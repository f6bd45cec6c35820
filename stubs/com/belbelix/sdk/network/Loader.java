/*
 * Stand-in for the Belbelix ad SDK's Loader, missing from the first commit: runs a Loadable (an ad
 * server call, a VAST parse) off the main thread and reports the result. There is no ad server here:
 * nothing is run, and every load is reported failed (onLoadError) on the main looper.
 */
package com.belbelix.sdk.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class Loader {

    private final String threadName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;

    public Loader(String threadName) {
        this.threadName = threadName;
    }

    public void startLoading(final Loadable loadable, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    callback.onLoadError(loadable, new IOException("no ad server (" + threadName + ")"));
                }
            }
        });
    }

    /**
     * Drops the reports of loads still pending.
     */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    public interface Loadable {

        void cancelLoad();

        boolean isLoadCanceled();

        void load() throws IOException, InterruptedException;
    }

    public interface Callback {

        void onLoadCanceled(Loadable loadable);

        void onLoadCompleted(Loadable loadable);

        void onLoadError(Loadable loadable, IOException exception);
    }
}
