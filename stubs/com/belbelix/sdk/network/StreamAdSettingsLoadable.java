/*
 * Stand-in for the Belbelix ad SDK's StreamAdSettingsLoadable, missing from the first commit: runs the
 * handshake for an ad unit's in-feed settings. There is no ad server here: a load fails and there are
 * no settings.
 */
package com.belbelix.sdk.network;

import android.content.Context;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;

import java.io.IOException;

public class StreamAdSettingsLoadable implements Loader.Loadable {

    private final Context context;
    private final AdUnitStorage adUnitStorage;
    private final HandshakeCall call;
    private volatile boolean canceled;

    public StreamAdSettingsLoadable(Context context, AdUnitStorage adUnitStorage, HandshakeCall call) {
        this.context = context;
        this.adUnitStorage = adUnitStorage;
        this.call = call;
    }

    public InFeedAdPoolSettings getInFeedAdPoolSettings() {
        return null;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void load() throws IOException {
        throw new IOException("no ad server for ad unit " + call.adUnitId);
    }
}
