/*
 * Stand-in for the Belbelix ad SDK's NativeAdVastLoader, missing from the first commit: fetches the
 * VAST tag of a native ad. There is no ad server here: every load fails.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;

import com.belbelix.sdk.nativead.model.AdData;

import java.io.IOException;

public class NativeAdVastLoader {

    private final Context context;

    public NativeAdVastLoader(Context context) {
        this.context = context;
    }

    public void load(AdData adData, Listener listener) {
        listener.onVastFailed(new IOException("no ad server for " + adData.vastTag.url));
    }

    public interface Listener {

        void onVastLoaded(AdData data);

        void onVastFailed(IOException exception);
    }
}
