/*
 * Stand-in for the Belbelix ad SDK's ServerAdMediationAdapter, missing from the first commit: an
 * adapter that first asks the ad server (GetAdLoadable) which ad to show, then builds the adapter
 * that shows it (initBelbelixAdapter). There is no ad server here: loadAd gets no answer, so no
 * adapter is ever built and the listener is never called.
 */
package com.belbelix.sdk.adapters;

import android.content.Context;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.network.GetAdLoadable;

public abstract class ServerAdMediationAdapter implements MediationAdapter {

    protected final Context context;
    protected final GetServerAdCommand mediationCommand;
    protected final GetAdLoadable loadable;
    /**
     * The listener of the subclass's kind (NativeMediationListener, VideoMediationListener).
     */
    protected final Object mediationListener;
    protected MediationAdapter adapter;
    protected boolean isDestroyed;

    protected ServerAdMediationAdapter(Context context, GetServerAdCommand mediationCommand,
            GetAdLoadable loadable, Object mediationListener) {
        this.context = context;
        this.mediationCommand = mediationCommand;
        this.loadable = loadable;
        this.mediationListener = mediationListener;
    }

    protected abstract MediationAdapter initBelbelixAdapter(ShowAdCommand showAdCommand)
            throws InvalidConfigurationException;

    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    /**
     * Asks the ad server for the ad; with no ad server, no answer comes.
     */
    @Override
    public void loadAd() {
    }

    @Override
    public void interruptLoadAd() {
        loadable.cancelLoad();
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        loadable.cancelLoad();
        if (adapter != null) {
            adapter.invalidateAd();
            adapter = null;
        }
    }
}
