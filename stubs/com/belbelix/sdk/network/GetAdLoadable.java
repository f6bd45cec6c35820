/*
 * Stand-in for the Belbelix ad SDK's GetAdLoadable, missing from the first commit: runs a GetAdCall.
 * There is no ad server here: a load fails.
 */
package com.belbelix.sdk.network;

import android.content.Context;

import java.io.IOException;

public class GetAdLoadable implements Loader.Loadable {

    private final Context context;
    private final GetAdCall call;
    private volatile boolean canceled;

    public GetAdLoadable(Context context, GetAdCall call) {
        this.context = context;
        this.call = call;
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
