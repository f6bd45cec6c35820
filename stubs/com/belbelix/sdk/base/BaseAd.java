/*
 * Stand-in for the Belbelix ad SDK's BaseAd, missing from the first commit: the common part of an
 * ad. There is no ad server here, so a load reports the ad failed (ResponseStatus.NO_FILL) on the
 * main looper and the ad is never ready.
 */
package com.belbelix.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.ResponseStatus;

import java.util.Set;

public abstract class BaseAd implements Ad {

    protected static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    protected final Context context;
    protected final String adUnitId;
    protected final AdType adType;
    protected final BannerSize bannerSize;
    protected final Set<String> networks;
    protected final AdUnitStorage adUnitStorage;
    protected AdState adState = AdState.INITIAL;
    protected MediationAdapter adapter;

    protected BaseAd(Activity activity, String adUnitId, AdType adType, BannerSize bannerSize,
            Set<String> networks, AdUnitStorage adUnitStorage) {
        this.context = activity;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.bannerSize = bannerSize;
        this.networks = networks;
        this.adUnitStorage = adUnitStorage;
    }

    protected abstract MediationAdapter buildMediationAdapter(MediationCommand mediationCommand)
            throws InvalidConfigurationException;

    protected abstract void notifyOnAdLoaded();

    protected abstract void notifyOnAdFailed(ResponseStatus responseStatus);

    protected abstract void notifyOnAdOpened();

    protected abstract void notifyOnAdClicked();

    protected abstract void notifyOnAdClosed();

    protected void setAdState(AdState adState) {
        this.adState = adState;
    }

    /**
     * Asks the ad server for an ad: there is none here, so the ad fails with NO_FILL.
     */
    public void loadAd() {
        setAdState(AdState.INITIAL);
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                notifyOnAdFailed(ResponseStatus.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return adapter != null && adState != AdState.INITIAL;
    }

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
        if (adapter != null) {
            adapter.onActivityDestroyed();
            adapter = null;
        }
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
