/*
 * Turns a VAST XML payload into an ad that fits the video mediation contract. loadAd parses the
 * content on a background Loader through VastLoadable. onLoadCompleted rebuilds the parsed model
 * with its media marked as streaming and reports either loaded or failed to the mediation
 * listener. showAd passes the model to VastActivity, which reports playback events back through
 * the VastEventListener methods. The invalidated flag is shared by all of these paths: once
 * invalidateAd runs, whether called directly, on interruption or when the activity is destroyed,
 * no later callback reaches the mediation listener. The expected order is construct, loadAd, wait
 * for onBannerLoaded, then showAd.
 */
package com.belbelix.sdk.video.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.parsers.Callbacks;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.video.mediation.VideoMediationAdapter;
import com.belbelix.sdk.video.mediation.VideoMediationListener;
import com.belbelix.sdk.video.vast.VastActivity;
import com.belbelix.sdk.video.vast.VastLoadable;

import java.io.IOException;

public class VastVideoAdapter implements Loader.Callback, VideoMediationAdapter, VastActivity.VastEventListener {

    private final Loader loader;

    private final Loader.Loadable loadable;

    /**
     * Null until a load completes with a model, and set again on each completion.
     */
    private VastModel vastModel;

    private final VideoMediationListener mediationListener;

    private final Callbacks callbacks;

    /**
     * Passed to VastActivity on each showAd.
     */
    private final boolean closable;

    /**
     * Once set it is never reset, so an invalidated adapter stays silent for good.
     */
    private boolean invalidated;

    private final Context context;

    public VastVideoAdapter(
            Context context,
            String content,
            boolean closable,
            VideoMediationListener mediationListener,
            Callbacks callbacks) throws InvalidConfigurationException {
        // Rejects null or empty content before any loader or loadable is created.
        if (TextUtils.isEmpty(content)) {
            throw new InvalidConfigurationException("Received wrong video url or html for server video controller");
        }

        this.context = context;
        this.loader = new Loader("Belbelix_BelbelixVideoAdapter_Loader");
        // The content is handed to VastLoadable as VAST XML to be parsed.
        this.loadable = new VastLoadable(context, content);
        this.closable = closable;
        this.mediationListener = mediationListener;
        this.callbacks = callbacks;
    }

    @Override
    public void onActivityResumed() {
        // no-op
    }

    @Override
    public void onActivityPaused() {
        // no-op
    }

    @Override
    public void onActivityDestroyed() {
        // Destroying the player activity invalidates the adapter, so events that arrive after that
        // are dropped.
        invalidateAd();
    }

    @Override
    public void loadAd() {
        // The loader answers through onLoadCompleted, onLoadError or onLoadCanceled.
        loader.startLoading(loadable, this);
    }

    @Override
    public void interruptLoadAd() {
        if (!invalidated) {
            // Invalidating before reporting means the failure goes out only once, because later
            // load callbacks see the flag and return.
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void showAd() {
        if (!invalidated) {
            if (vastModel == null) {
                Logger.error("[Belbelix] vastModel is not available");
            }

            // launch subscribes this adapter as the event listener before it starts the activity.
            VastActivity.launch(context, vastModel, closable, this);
        }
    }

    @Override
    public void invalidateAd() {
        invalidated = true;
        // Releasing the loader stops further background work for this adapter.
        loader.release();
    }

    @Override
    public void onLoadCanceled(Loader.Loadable loadable) {
        // A cancellation is reported as an ordinary load error, so the invalidated guard in
        // onLoadError applies to it too.
        onLoadError(loadable, new IOException("Load canceled"));
    }

    @Override
    public void onLoadCompleted(Loader.Loadable loadable) {
        if (!invalidated) {
            // The cast holds because loadAd only ever starts the VastLoadable created in the
            // constructor.
            VastLoadable vastLoadable = (VastLoadable) loadable;

            // mark the media model's cache status as streaming
            this.vastModel = vastLoadable.getVastModel() == null ? null : vastLoadable.getVastModel()
                    .newBuilder()
                    .setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {

                        @Override
                        public VastMediaModel.Builder set(VastMediaModel.Builder builder) {
                            // Replaces the cache status of the copied media model and leaves its
                            // other fields as they were.
                            return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.STREAMING));
                        }
                    })
                    .build();

            // Null here means parsing produced no model at all.
            if (vastModel == null) {
                Logger.error("[Belbelix] failed to prepare vast model");
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            } else {
                mediationListener.onBannerLoaded();
            }
        }
    }

    @Override
    public void onLoadError(Loader.Loadable loadable, IOException exception) {
        if (!invalidated) {
            Logger.error("[Belbelix] failed to prepare vast model", exception);
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void onClicked() {
        if (!invalidated) {
            // A click reports both the click and the impression tracking URLs.
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
        }
    }

    @Override
    public void onStarted() {
        if (!invalidated) {
            // Playback start is the point at which impressions are reported.
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    @Override
    public void onCompleted() {
        if (!invalidated) {
            mediationListener.onVideoComplete();
        }
    }

    @Override
    public void onClosed() {
        if (!invalidated) {
            mediationListener.onBannerClose();
        }
    }

    @Override
    public void onError() {
        if (!invalidated) {
            // An error during playback is passed on as a load failure with ERROR status.
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }
}
