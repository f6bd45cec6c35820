/*
 * Stand-in for the Belbelix ad SDK's NativeAdResourceLoader, missing from the first commit: loads the
 * images of a native ad. No ad network is reached from here: every load fails.
 */
package com.belbelix.sdk.nativeassets.mediation;

import android.content.Context;

import com.belbelix.sdk.nativeassets.model.NativeAdData;

import java.io.IOException;

public class NativeAdResourceLoader {

    private final Context context;

    public NativeAdResourceLoader(Context context) {
        this.context = context;
    }

    public void load(NativeAdData.AdData adData, Listener listener) {
        listener.onFailedToLoad(new IOException("no ad network: native-ad images not loaded"));
    }

    public void release() {
    }

    public interface Listener {

        void onAllResourceLoaded(NativeAdData.AdData data);

        void onFailedToLoad(IOException exception);
    }
}
