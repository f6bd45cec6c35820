/*
 * Adapts AdMob's native ad loader to the mediation native-ad interface. parseConfig must succeed
 * before loadAd, because loadAd reads the ad unit id from the parsed settings. loadAd builds one
 * AdLoader that sends content ads and app-install ads to two listeners and failures to a third.
 * Each listener wraps the AdMob ad in a LoadedNativeAd, appends it to loadedAds and, once the
 * loader has stopped loading, tells loadHelper to report the load. registerView and unregisterView
 * attach and clean the wrapped ad's views, destroy releases the AdMob ads, and most other
 * interface hooks do nothing.
 */
package com.bribetra.sdk.mediation.admob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.data.timing.LoadTiming;
import com.bribetra.sdk.exception.config.InvalidSettingsException;
import com.bribetra.sdk.exception.config.MissingSettingsException;
import com.bribetra.sdk.format.nativead.view.builder.NativeAdViewBuilder;
import com.bribetra.sdk.mediation.MediationListener;
import com.bribetra.sdk.mediation.MediationException;
import com.bribetra.sdk.mediation.MediationNativeListener;
import com.bribetra.sdk.mediation.MediationSettings;
import com.bribetra.sdk.mediation.MediationSource;
import com.bribetra.sdk.mediation.nativead.NativeAdEventListener;
import com.bribetra.sdk.mediation.nativead.LoadedNativeAd;
import com.bribetra.sdk.mediation.nativead.NativeAdapter;
import com.bribetra.sdk.mediation.admob.view.NativeViewBinder;
import com.bribetra.sdk.mediation.admob.view.NativeViewCleaner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class AdMobNativeAdapter implements NativeAdapter {

    /**
     * Returned as the mediation source, it supplies the request builder used by loadAd and the
     * network name used when settings are missing.
     */
    private AdMobSdkConfig sdkConfig = null;
    private Context context = null;
    /**
     * Set by loadAd and read by both load callbacks through isLoading to decide when to report;
     * destroy sets it back to null.
     */
    private AdLoader adLoader = null;
    /**
     * Collects every wrapped ad from either callback; getLoadedAds hands out this same list, and
     * isLoaded is true once it holds at least one ad.
     */
    private List<LoadedNativeAd> loadedAds = new ArrayList<>();
    private JSONObject rawConfig = null;
    private AdMobUnitConfig adUnitConfig = null;
    /**
     * Built with this adapter; its listener is filled in by setListener, and it receives failure
     * codes and the load signal.
     */
    AdMobLoadTracker loadHelper = new AdMobLoadTracker(this);
    /**
     * Stored by setMediaType and not read anywhere in this class.
     */
    private int mediaType;
    private NativeViewBinder viewBinder = new NativeViewBinder();

    public AdMobNativeAdapter(AdMobSdkConfig sdkConfig, Context context) {
        this.sdkConfig = sdkConfig;
        this.context = context;
    }

    /**
     * Converts an AdMob image into a native ad image.
     */
    private static LoadedNativeAd.NativeImage toNativeImage(NativeAd.Image.Type type,
            com.google.android.gms.ads.formats.NativeAd.Image img) {
        LoadedNativeAd.NativeImage result;

        // A null AdMob image, such as a missing logo, yields null so the ad simply has no icon or
        // cover; otherwise only the URL is kept, which works because loadAd asks AdMob to return
        // image URLs instead of downloaded drawables.
        if (img == null) {
            result = null;
        } else {
            result = new LoadedNativeAd.NativeImage(type);
            result.url = img.getUri().toString();
        }

        return result;
    }

    @Override
    public final void destroy() {
        // Each loaded ad holds either an install ad or a content ad, so exactly one of the two
        // checks matches and its AdMob object is destroyed.
        for (LoadedNativeAd ad : this.loadedAds) {
            if (ad.networkAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) ad.networkAd).destroy();
            }
            if (ad.networkAd instanceof NativeContentAd) {
                ((NativeContentAd) ad.networkAd).destroy();
            }
        }
        // After clearing, isLoaded reports false until a new load adds ads.
        this.loadedAds.clear();
        this.adLoader = null;
    }

    @Override
    public final MediationSource getSource() {
        return this.sdkConfig;
    }

    @Override
    public final List<LoadedNativeAd> getLoadedAds() {
        return this.loadedAds;
    }

    @Override
    public final boolean isExpired() {
        // Ads from this adapter are never reported as expired.
        return false;
    }

    @Override
    public final void initialize() {
        /* rien */
    }

    @Override
    public final void setMediationListener(MediationListener listener) {
        /* rien */
    }

    @Override
    public final boolean isLoaded() {
        return this.loadedAds.size() > 0;
    }

    @Override
    public final boolean isSupported(int i) {
        // Returns false for every value passed.
        return false;
    }

    @Override
    public final void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public final Drawable getIconDrawable(Context c) {
        return null;
    }

    @Override
    public final View createMediaView(Context c, NativeAd ad, NativeAdViewBuilder admobBuilder,
            ViewGroup.LayoutParams layoutParams) {
        return null;
    }

    @Override
    public final View createAdView(Context c, NativeAd ad) {
        return null;
    }

    @Override
    public final void onAdClicked(Context c, NativeAd ad) {
        /* Rien */
    }

    @Override
    public final void onAdImpression(Context c, NativeAd ad) {
        /* Rien */
    }

    @Override
    public final void onAdDisplayed(NativeAd ignore) {
        /* rien */
    }

    @Override
    public final void unregisterView(NativeAd nativeAd) {
        // The ad must be a LoadedNativeAd, as created by this adapter's load callbacks; any other
        // NativeAd makes the cast fail.
        LoadedNativeAd ad = (LoadedNativeAd) nativeAd;

        NativeViewBinder.forAd(this.context, ad);
        // The container is only cleaned when the view holder has one, so unregistering an ad that
        // has no container skips straight to detach.
        if (ad.viewHolder.container != null) {
            NativeViewCleaner.clean(ad.viewHolder.container);
        }

        // Detaching runs after the views are cleaned, so cleaning still sees the container that
        // was set up when the ad was registered.
        ad.detach();
    }

    @Override
    public final void registerView(NativeAd nativeAd, ViewGroup parent) {
        LoadedNativeAd ad = (LoadedNativeAd) nativeAd;

        // The ad is attached to the parent first, then its views are bound inside that parent.
        ad.attachTo(parent, false);

        NativeViewBinder.forAd(this.context, ad).bind(ad, parent);
    }

    @Override
    public final void trackLoadTiming(NativeAd ignore, LoadTiming loadTiming) {
        /* Rien */
    }

    @Override
    public final void setEventListener(NativeAdEventListener listener) {
        /* Rien */
    }

    @Override
    public final void setListener(MediationNativeListener listener) {
        // Call this before loadAd so that both tracker failures and the catch blocks below have a
        // listener; the catch blocks skip reporting when it is still null.
        this.loadHelper.listener = listener;
    }

    @Override
    public final void parseConfig(JSONObject jsonObject) throws InvalidSettingsException {
        // The raw JSON is stored before parsing, so when AdMobUnitConfig throws, getConfig returns
        // the new object while getSettings keeps the previous settings, which are null on the
        // first call.
        if (jsonObject == null) {
            throw new MissingSettingsException(this.sdkConfig.getName());
        } else {
            this.rawConfig = jsonObject;
            this.adUnitConfig = new AdMobUnitConfig(jsonObject);
        }
    }

    @Override
    public final JSONObject getConfig() {
        return this.rawConfig;
    }

    @Override
    public final MediationSettings getSettings() {
        return this.adUnitConfig;
    }

    /**
     * Requires a successful parseConfig, since adUnitConfig is dereferenced for its ad unit id.
     */
    @SuppressLint("MissingPermission")
    @Override
    public final void loadAd() {
        // Asking for URLs only means AdMob does not download image assets, matching toNativeImage,
        // which keeps just the URI.
        NativeAdOptions options = new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true)
                .build();

        // Each call replaces the previous loader, and that previous loader's callbacks then check
        // isLoading on the new one.
        this.adLoader = new AdLoader.Builder(this.context, this.adUnitConfig.adUnitId)
                .forAppInstallAd(this.installAdListener)
                .forContentAd(this.contentAdListener)
                .withAdListener(this.adListener)
                .withNativeAdOptions(options)
                .build();

        // The request carries the targeting and family or child-directed flags set up in the
        // network's request builder.
        AdRequest adRequest = this.sdkConfig.getRequestBuilder().buildRequest();
        this.adLoader.loadAd(adRequest);

    }

    private final AdListener adListener = new AdListener() {

        /**
         * Called when an ad request failed.
         */
        @Override
        public final void onAdFailedToLoad(int errorCode) {
            // AdMob's integer error code is passed on unchanged for the tracker to turn into a
            // failure.
            AdMobNativeAdapter.this.loadHelper.onFailed(errorCode);
        }

    };

    private final NativeContentAd.OnContentAdLoadedListener contentAdListener = new NativeContentAd
        .OnContentAdLoadedListener() {
        /** Callback method that is invoked when an {@link NativeContentAd} is loaded. */
        @Override
        public final void onContentAdLoaded(NativeContentAd if_ad) {
            try {
                LoadedNativeAd ad = null;

                // A non-null argument always passes this check; a null one leaves ad null, so
                // nothing is added to the list.
                if (if_ad instanceof NativeContentAd) {
                    NativeContentAd nca = (NativeContentAd) if_ad;
                    ad = new LoadedNativeAd(AdMobNativeAdapter.this, nca);
                    // Calling toString on a missing headline, body or call to action throws, and
                    // the catch block below handles that ad.
                    ad.setTitle(nca.getHeadline().toString());
                    ad.setDescription(nca.getBody().toString());
                    ad.setCallToAction(nca.getCallToAction().toString());


                    // Content ads use the advertiser logo as their icon, and only the first image
                    // becomes the cover; a null or empty image list leaves the cover unset.
                    ad.icon = toNativeImage(NativeAd.Image.Type.ICON, nca.getLogo());
                    if (nca.getImages() != null && nca.getImages().size() > 0) {
                        ad.cover = toNativeImage(NativeAd.Image.Type.COVER, nca.getImages().get(0));
                    }
                }

                if (ad != null) {
                    AdMobNativeAdapter.this.loadedAds.add(ad);
                }

                // Reporting waits until the loader has stopped loading, so the tracker is
                // signalled once the request is done rather than during it.
                if (!AdMobNativeAdapter.this.adLoader.isLoading()) {
                    AdMobNativeAdapter.this.loadHelper.load();
                }
            } catch (Throwable t) {
                // On doit protéger tout le temps
                // Mais si on a déjà cependant des natives ads, on ignore le push de celle-ci.
                if (AdMobNativeAdapter.this.loadedAds.size() > 0) {
                    // At least one ad is already loaded, so the ad that failed is dropped and the
                    // load is still reported as a success.
                    AdMobNativeAdapter.this.loadHelper.load();
                } else {
                    // With no ad loaded, the throwable is wrapped as an UNKNOWN MediationException
                    // and given directly to the listener, bypassing the tracker's onFailed.
                    AdMobLoadTracker tracker = AdMobNativeAdapter.this.loadHelper;
                    MediationException exception = new MediationException(tracker.adapter,
                            MediationException.Reason.UNKNOWN, t);
                    if (tracker.listener != null) {
                        tracker.listener.onLoadFailed(exception);
                    }
                }
            }
        }
    };

    private final NativeAppInstallAd.OnAppInstallAdLoadedListener installAdListener = new NativeAppInstallAd
        .OnAppInstallAdLoadedListener() {

        /** Callback method that is invoked when an {@link NativeAppInstallAd} is loaded. */
        @Override
        public final void onAppInstallAdLoaded(NativeAppInstallAd if_ad) {
            try {
                LoadedNativeAd ad = null;

                if (if_ad instanceof NativeAppInstallAd) {
                    final NativeAppInstallAd naia = (NativeAppInstallAd) if_ad;
                    ad = new LoadedNativeAd(AdMobNativeAdapter.this, naia);
                    ad.setTitle(naia.getHeadline().toString());
                    ad.setDescription(naia.getBody().toString());
                    ad.setCallToAction(naia.getCallToAction().toString());
                    // Star rating is optional; when it is absent, rating keeps its default value.
                    if (naia.getStarRating() != null) {
                        ad.rating = naia.getStarRating().floatValue();
                    }
                    // Install ads use the app icon, where content ads use the advertiser logo.
                    ad.icon = toNativeImage(NativeAd.Image.Type.ICON, naia.getIcon());

                    if (naia.getImages() != null && naia.getImages().size() > 0) {
                        // As with content ads, only the first image becomes the cover.
                        ad.cover = toNativeImage(NativeAd.Image.Type.COVER, naia.getImages().get(0));
                    }
                }

                if (ad != null) {
                    AdMobNativeAdapter.this.loadedAds.add(ad);
                }

                if (!AdMobNativeAdapter.this.adLoader.isLoading()) {
                    AdMobNativeAdapter.this.loadHelper.load();
                }
            } catch (Throwable t) {
                // On doit protéger tout le temps
                // Mais si on a déjà cependant des natives ads, on ignore le push de celle-ci.
                if (AdMobNativeAdapter.this.loadedAds.size() > 0) {
                    AdMobNativeAdapter.this.loadHelper.load();
                } else {
                    AdMobLoadTracker tracker = AdMobNativeAdapter.this.loadHelper;
                    MediationException exception = new MediationException(tracker.adapter,
                            MediationException.Reason.UNKNOWN, t);
                    if (tracker.listener != null) {
                        tracker.listener.onLoadFailed(exception);
                    }
                }
            }
        }
    };
}
