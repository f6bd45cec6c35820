/*
 * Stand-in for the BribeTra SDK's NativeAdapter interface, missing from the first commit: a network
 * adapter that loads native ads (the AdMob one is mediation.admob.AdMobNativeAdapter).
 */
package com.bribetra.sdk.mediation.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.data.timing.LoadTiming;
import com.bribetra.sdk.exception.config.InvalidSettingsException;
import com.bribetra.sdk.format.nativead.view.builder.NativeAdViewBuilder;
import com.bribetra.sdk.mediation.MediationListener;
import com.bribetra.sdk.mediation.MediationNativeListener;
import com.bribetra.sdk.mediation.MediationSettings;
import com.bribetra.sdk.mediation.MediationSource;

import org.json.JSONObject;

import java.util.List;

public interface NativeAdapter {

    void destroy();

    MediationSource getSource();

    List<LoadedNativeAd> getLoadedAds();

    boolean isExpired();

    void initialize();

    void setMediationListener(MediationListener listener);

    boolean isLoaded();

    boolean isSupported(int mediaType);

    void setMediaType(int mediaType);

    Drawable getIconDrawable(Context context);

    View createMediaView(Context context, NativeAd ad, NativeAdViewBuilder builder,
            ViewGroup.LayoutParams layoutParams);

    View createAdView(Context context, NativeAd ad);

    void onAdClicked(Context context, NativeAd ad);

    void onAdImpression(Context context, NativeAd ad);

    void onAdDisplayed(NativeAd ad);

    void unregisterView(NativeAd ad);

    void registerView(NativeAd ad, ViewGroup parent);

    void trackLoadTiming(NativeAd ad, LoadTiming loadTiming);

    void setEventListener(NativeAdEventListener listener);

    void setListener(MediationNativeListener listener);

    void parseConfig(JSONObject config) throws InvalidSettingsException;

    JSONObject getConfig();

    MediationSettings getSettings();

    void loadAd();
}
