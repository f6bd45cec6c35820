/*
 * Drives one native ad through phased loading and then rendering. loadAd loads the image
 * resources, and onAllResourceLoaded wraps them in AdData and notifies the phased listener, which
 * is this adapter by default. That listener either finishes at once or, when video is allowed,
 * loads the VAST tag, whose result reaches onVideoChecked; that in turn prepares media caching and
 * reports onBannerLoaded. renderAdView fills a NativeAdView, optionally with a MediaLayout video
 * player, then registers impression tracking and click listeners. adData is the shared state that
 * load callbacks replace and rendering reads, and the destroyed flag set by invalidateAd silences
 * most later callbacks to the mediation listener.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ViewImpressionTracker;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.media.listeners.MediaListener;
import com.belbelix.sdk.nativead.media.listeners.VideoCacheListener;
import com.belbelix.sdk.nativead.mediation.NativeAdVastCacheLoader;
import com.belbelix.sdk.nativead.mediation.NativeAdVastLoader;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.PhasedLoadable;
import com.belbelix.sdk.nativead.model.AdData;
import com.belbelix.sdk.nativead.vast.NativeVastPlayerView;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoader;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;
import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.EventSubscriber;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link NativeMediationAdapter} for native ads
 */
public class NativeAdapter implements
        View.OnClickListener, Dumpable, Latent, ViewImpressionTracker.Listener,
        VideoCacheListener, MediaListener, NativeAdVastLoader.Listener, NativeMediationAdapter,
        PhasedLoadable, PhasedLoadable.Listener, NativeAdResourceLoader.Listener {


    /**
     * An instance of {@link NativeMediationListener}
     */
    @NonNull
    private final NativeMediationListener mediationListener;

    /**
     * An instance of {@link PhasedLoadable.Listener}
     */
    @NonNull
    private final PhasedLoadable.Listener phasedListener;

    /**
     * {@link NativeAdData} as retrieved from server
     */
    @NonNull
    private final NativeAdData nativeAdData;

    /**
     * Encapsulates all event urls for impression and click
     */
    @NonNull
    private final Callbacks callbacks;

    /**
     * Object for loading images(url) required for native ads
     */
    @NonNull
    private final NativeAdResourceLoader resourceLoader;

    /**
     * Fetches the VAST document from adData.vastTag.url and reports back through onVastLoaded or
     * onVastFailed.
     */
    @NonNull
    private final NativeAdVastLoader vastLoader;

    /**
     * Started in prepareVideo to cache the media file; the result arrives through the EventManager
     * subscriber and CacheStatusListener, not through this loader.
     */
    @NonNull
    private final NativeAdVastCacheLoader vastCacheLoader;

    /**
     * Manages when ad is visible and when not
     */
    @NonNull
    private final ViewImpressionTrackerManager impressionTrackerManager;

    @NonNull
    private final Context context;

    /**
     * Null until onAllResourceLoaded runs; later replaced by onVastLoaded and by the cache
     * callbacks, and renderAdView does nothing while it is null.
     */
    @Nullable
    private AdData adData;

    /**
     * Returned by getUniqueId; ServerNativeAdapter returns the same literal value.
     */
    private final int COMPONENT_ID = 3;

    /**
     * Gates VAST loading in onResourcesLoaded, media preparation in prepareVideo, and the video
     * player in renderAdView.
     */
    private final boolean videoAllowed;

    /**
     * Set true by prepareVideo when a media model exists, and set false again when caching fails.
     */
    private boolean videoAvailable;

    /**
     * The CDN measurement starts in startLoad and stops when the resources finish loading or fail;
     * getLatency builds the result.
     */
    @NonNull
    private final Latency.Builder latency;

    @NonNull
    private final MediationLogger logger;

    /**
     * Holds every MediaLayout created by renderAdView, so that clear can release them all.
     */
    @NonNull
    private final MediaLayoutRegistry mediaLayoutRegistry;

    /**
     * Set once by invalidateAd and never reset, so the adapter cannot be reused after
     * invalidation.
     */
    private boolean destroyed;

    // kept so it can be unsubscribed on invalidation
    private EventSubscriber eventSubscriber;

    /**
     * Tracks the media layouts handed out for rendering, so their players can be released
     * together.
     */
    private static class MediaLayoutRegistry {

        @NonNull
        final Map<MediaLayout, MediaListener> listenersByLayout = new HashMap<>();

        public void register(MediaLayout layout, MediaListener listener) {
            listenersByLayout.put(layout, listener);
        }

        /**
         * Releases each layout and then empties the map, so a second call does nothing; the
         * layouts stay in their parent views.
         */
        public void releaseAll() {
            for (MediaLayout mediaLayout : listenersByLayout.keySet()) {
                mediaLayout.release();
            }
            listenersByLayout.clear();
        }
    }

    /**
     * Turns cache events for one media URL into VideoCacheListener calls, each carrying a new
     * AdData built from the one captured in prepareVideo, with the cache status set.
     */
    private static class CacheStatusListener implements VastMediaLoadingEventSubscriber.Listener {
        private final AdData adData;
        private final VideoCacheListener listener;

        CacheStatusListener(AdData adData, VideoCacheListener listener) {
            this.adData = adData;
            this.listener = listener;
        }

        /**
         * The url argument is not used; the local path of the cached file is stored in the LOADED
         * status.
         */
        @Override
        public void onLoaded(String url, String localPath) {
            listener.onVideoCached(
                    buildAdData(
                            new CacheStatus(CacheStatus.Status.LOADED, localPath)
                    )
            );
        }

        @Override
        public void onError(String url, String errorMessage) {
            listener.onVideoCacheFailed(
                    buildAdData(new CacheStatus(CacheStatus.Status.ERROR))
            );
        }

        /**
         * The nested setters reach down through AdData, VastData, VastModel and VastMediaModel and
         * change only the cache status; every other field comes from the captured adData.
         */
        private AdData buildAdData(final CacheStatus cacheStatus) {
            return adData
                    .newBuilder()
                    .setVastData(new NativeAdData.Setter<AdData.VastData.Builder>() {
                        @Override
                        public AdData.VastData.Builder set(AdData.VastData.Builder builder) {
                            return builder.setVastModel(new VastModel.Setter<VastModel.Builder>() {
                                @Override
                                public VastModel.Builder set(VastModel.Builder builder) {
                                    return builder.setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
                                        @Override
                                        public VastMediaModel.Builder set(
                                                VastMediaModel.Builder builder
                                        ) {
                                            return builder.setCacheStatus(cacheStatus);
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .build();
        }
    }

    /**
     * Constructor
     *
     * @param context           the application context
     * @param nativeAdData      an instance of {@link NativeAdData}
     * @param callbacks         an instance of {@link Callbacks}
     * @param phasedListener    an instance of {@link PhasedLoadable.Listener}
     * @param mediationListener an instance of {@link NativeMediationListener}
     * @throws InvalidConfigurationException which indicates that adapter is not valid
     */
    public NativeAdapter(
            @NonNull Context context,
            @NonNull NativeAdData nativeAdData,
            @NonNull Callbacks callbacks,
            boolean videoAllowed,
            @Nullable PhasedLoadable.Listener phasedListener,
            @NonNull NativeMediationListener mediationListener,
            @NonNull MediationLogger logger
    ) throws InvalidConfigurationException {
        // Supplies the default resource loader, cache loader and latency builder, then delegates
        // to the testable constructor.
        this(
                context,
                nativeAdData,
                callbacks,
                videoAllowed,
                new NativeAdResourceLoader(context),
                new NativeAdVastCacheLoader(context),
                new Latency.Builder(),
                phasedListener,
                mediationListener,
                logger
        );
    }

    /**
     * Constructor
     *
     * @param context           the application context
     * @param nativeAdData      an instance of {@link NativeAdData}
     * @param callbacks         an instance of {@link Callbacks}
     * @param phasedListener    an instance of {@link PhasedLoadable.Listener}
     * @param mediationListener an instance of {@link NativeMediationListener}
     * @param resourceLoader    an instance of {@link NativeAdResourceLoader}
     * @param latency           an instance of {@link Latency.Builder}
     * @throws InvalidConfigurationException which indicates that adapter is not valid
     */
    @VisibleForTesting
    NativeAdapter(
            @NonNull Context context,
            @NonNull NativeAdData nativeAdData,
            @NonNull Callbacks callbacks,
            boolean videoAllowed,
            @NonNull NativeAdResourceLoader resourceLoader,
            @NonNull NativeAdVastCacheLoader vastCacheLoader,
            @NonNull Latency.Builder latency,
            @Nullable PhasedLoadable.Listener phasedListener,
            @NonNull NativeMediationListener mediationListener,
            @NonNull MediationLogger logger
    ) throws InvalidConfigurationException {
        // This is checked at runtime even though the parameter is marked @NonNull; null data makes
        // construction fail with InvalidConfigurationException.
        if (nativeAdData == null) {
            throw new InvalidConfigurationException("Received wrong data for server native controller");
        }

        this.videoAllowed = videoAllowed;
        this.context = context;
        this.mediationListener = mediationListener;
        this.logger = logger;
        // Without an external phased listener, the adapter drives its own phases through
        // onResourcesLoaded and onVideoChecked.
        this.phasedListener = phasedListener == null ? this : phasedListener;
        this.nativeAdData = nativeAdData;
        this.callbacks = callbacks;
        this.resourceLoader = resourceLoader;
        this.latency = latency;
        this.vastCacheLoader = vastCacheLoader;
        this.vastLoader = new NativeAdVastLoader(context);
        this.impressionTrackerManager = new ViewImpressionTrackerManager();
        this.mediaLayoutRegistry = new MediaLayoutRegistry();
    }

    /**
     * Returns null when the media model needs no loading subscriber; prepareVideo then skips
     * starting the cache load.
     */
    private static EventSubscriber createSubscriber(VastMediaModel media, CacheStatusListener listener) {
        EventSubscriber subscriber = null;

        if (media.isVastEventSubscriberRequired()) {
            final VastMediaLoadingEventSubscriber eventSubscriber = new VastMediaLoadingEventSubscriber(media.mediaUrl);
            eventSubscriber.setListener(listener);
            subscriber = eventSubscriber;
        }

        return subscriber;
    }

    @Override
    public void onActivityPaused() {
        // no-op
    }

    @Override
    public void onActivityResumed() {
        // no-op
    }

    @Override
    public void onActivityDestroyed() {
        // Invalidation is permanent, so this adapter stops reporting once the activity is gone.
        invalidateAd();
    }

    /**
     * Try to load an ad. When the load finishes (with success/failure) we will notify the provided
     * {@link NativeMediationListener}.
     * <p/>
     * For this purpose native ad's AdImage is loaded and if successful and all is well, we notify
     * providedNativeMediationListener#onBannerLoaded
     */
    @Override
    public void loadAd() {
        // The result flows through the resource loader callback to the phasedListener field.
        startLoad(phasedListener);
    }

    @Override
    public void interruptLoadAd() {
        // The destroyed guard makes only the first interrupt report ERROR; later calls do nothing.
        if (!destroyed) {
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void renderAdView(
            @NonNull final NativeAdView nativeAdView,
            @NonNull VisibilityChecker visibilityChecker,
            @NonNull ImpressionOptions impressionOptions
    ) {
        // Nothing can be shown before onAllResourceLoaded has produced adData.
        if (adData == null) {
            logger.error("[Belbelix] nativeAd is not available for showing");
            return;
        }

        final NativeAdData.AdData valuesData = this.adData.coreAdData;
        final VastModel model = this.adData.getVastModel();

        MediaLayout mediaLayout = null;
        // Any earlier media layout is released and removed first, so rendering into the same view
        // twice does not stack players.
        removeMediaView(nativeAdView);

        // For example, with video allowed and a media container present but no VAST model loaded,
        // the ad renders image-only with a null media layout.
        final boolean shouldDisplayVast = videoAllowed &&
                nativeAdView.getMediaContainerView() != null &&
                model != null;

        if (shouldDisplayVast) {
            mediaLayout = new MediaLayout.Builder()
                    .setMediaListener(NativeAdapter.this)
                    .setVastPlayerViewBuilder(
                            (NativeVastPlayerView.NativeVastPlayerViewBuilder) new NativeVastPlayerView
                                    .NativeVastPlayerViewBuilder()
                                    .setVastPlayer(VastPlayer.buildDefault(context))
                                    .setTracker(EventTracker.buildDefault(model))
                                    .setVastModel(model)
                    )
                    .build(nativeAdView.getContext());

            // The builder returns null if the player view could not be built; rendering then goes
            // ahead without media.
            if (mediaLayout == null) {
                logger.error("[Belbelix] nativeAd was unable to construct MediaLayout");
            } else {
                mediaLayoutRegistry.register(mediaLayout, this);
                // The image is the fallback shown on player error; clicking it goes to onClick,
                // like the other clickable views.
                mediaLayout.setImage(
                        valuesData.image != null ? valuesData.image.drawable : null,
                        this
                );
            }
        }

        nativeAdView.renderAdData(valuesData, null, mediaLayout);

        // A false result means impressions will not be tracked for this view, but the ad stays
        // rendered.
        if (!impressionTrackerManager.add(
                nativeAdView,
                this,
                impressionOptions,
                visibilityChecker)) {
            logger.error("[Belbelix] nativeAd was unable to track impression");
        }

        addClickListeners(nativeAdView.getClickableViews());
    }

    /**
     * Finds a previous layout by its fixed id, releases its player, removes its children and
     * detaches it from the ad view.
     */
    private static void removeMediaView(NativeAdView nativeAdView) {
        final MediaLayout mediaLayout = (MediaLayout)
                nativeAdView.findViewById(R.id.avo_nativead_media_view);

        if (mediaLayout != null) {
            mediaLayout.release();
            mediaLayout.removeAllViews();
            nativeAdView.removeView(mediaLayout);
        }
    }

    @Override
    public void invalidateAd() {
        // The flag is set first so that callbacks arriving during teardown are already ignored.
        destroyed = true;
        resourceLoader.release();
        // Removes the cache subscriber stored by prepareVideo.
        EventManager.getInstance().unsubscribe(eventSubscriber);
        clear();
    }

    @Override
    public void clear() {
        // Unlike invalidateAd, this leaves the destroyed flag alone, so the adapter can render
        // again afterwards.
        impressionTrackerManager.clear();
        mediaLayoutRegistry.releaseAll();
    }

    @Override
    public void recordImpression(View view) {
        if (!destroyed) {
            // Called by the impression tracker; a video start also reports onBannerShow with the
            // same URLs.
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }

    }

    /**
     * Adds onclick listener to given views.
     * <p/>
     * Needed to notify server for ad clicks and open link.
     *
     * @param views a list of instances of {@link View}
     */
    private void addClickListeners(final Collection<View> views) {
        for (View clickableView : views) {
            clickableView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Reports the click together with the impression URLs, then opens the destination from the
        // original server data.
        if (!destroyed) {
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
            nativeAdData.openDestinationUrl(context);
        }
    }

    @Override
    public void onClose() {
        if (!destroyed) {
            mediationListener.onBannerClose();
        }
    }

    @Override
    public void dump(Printer p, String prefix) {
        // Writes one identity line and then the impression tracker's own dump under the same
        // prefix.
        p.println(prefix + "BelbelixNativeAdapter (" + toString()
                + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        impressionTrackerManager.dump(p, prefix);
    }

    @Override
    public String toString() {
        return super.toString()
                + "; isDestroyed:" + destroyed
                + "; isVideoAllowed:" + videoAllowed
                + "; isVideoAvailable:" + videoAvailable;
    }

    @Override
    public int getUniqueId() {
        return COMPONENT_ID;
    }

    @Override
    public Latency getLatency() {
        return latency.build();
    }

    /**
     * The listener argument is not read; progress is reported through this adapter's resource
     * loader callbacks.
     */
    public void startLoad(@Nullable PhasedLoadable.Listener listener) {
        if (!destroyed) {
            mediationListener.onStartLoad();
            latency.startCdnMeasure();
            resourceLoader.load(nativeAdData.adData, this);
        }
    }

    @Override
    public void loadVideo(@Nullable PhasedLoadable.Listener listener) {
        // Video loading needs a VAST tag with a non-empty URL. The VAST result goes to
        // onVastLoaded on this adapter, which reports to the phasedListener field; without a tag,
        // the given listener is told at once that there is no video.
        if ((adData != null) && (adData.vastTag != null) && (!TextUtils.isEmpty(adData.vastTag.url))) {
            vastLoader.load(adData, this);
        } else {
            listener.onVideoChecked(false, this);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }

    @Override
    public void finishLoad() {
        if (!destroyed) {
            // This is the final success signal of the phased load.
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    @Override
    public void prepareVideo(boolean success) {
        // For example, if video is allowed and the check succeeded but adData has no media model,
        // mediaModel is null and video stays unavailable.
        final VastMediaModel mediaModel =
                videoAllowed &&
                        success &&
                        adData != null ?
                        adData.getMediaModel() :
                        null;

        if (mediaModel != null) {
            videoAvailable = true;
            // The cache listener captures the current adData, which is the base for the AdData it
            // later delivers.
            eventSubscriber = createSubscriber(mediaModel, new CacheStatusListener(adData, this));
            // Caching starts only when a subscriber exists to receive its outcome; the subscriber
            // is registered for the actions that VastMediaLoadingEventSubscriber declares.
            if (eventSubscriber != null) {
                vastCacheLoader.load(mediaModel);
                EventManager.getInstance().subscribe(
                        eventSubscriber,
                        VastMediaLoadingEventSubscriber.getEventActions()
                );

            }
        } else {
            videoAvailable = false;
        }
    }

    @Override
    public void onAllResourceLoaded(@NonNull NativeAdData.AdData data) {
        // There is no destroyed check here; the default phased handler, onResourcesLoaded, applies
        // it.
        latency.stopCdnMeasure();
        adData = new AdData
                .Builder(data)
                .build();
        phasedListener.onResourcesLoaded(NativeAdapter.this);
    }

    @Override
    public void onFailedToLoad(@NonNull IOException exception) {
        // After invalidation, a late image failure is dropped instead of reported.
        if (!destroyed) {
            latency.stopCdnMeasure();
            logger.error("[Belbelix] failed to load images", exception);
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void onVideoStarted() {
        if (!destroyed) {
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    @Override
    public void onResourcesLoaded(PhasedLoadable loadable) {
        // Default phase step: with video allowed it goes on to VAST loading, otherwise the ad
        // counts as loaded.
        if (!destroyed) {
            if (videoAllowed) {
                loadVideo(NativeAdapter.this);
            } else {
                mediationListener.onBannerLoaded();
            }
        }
    }

    @Override
    public void onVideoCompleted() {
        if (!destroyed) {
            mediationListener.onVideoComplete();
        }
    }

    @Override
    public void onVideoChecked(boolean hasVideo, PhasedLoadable loadable) {
        // Video state is prepared before finishLoad, so isVideoAvailable is already set when
        // onBannerLoaded fires.
        prepareVideo(hasVideo);
        finishLoad();
    }

    @Override
    public void onVideoCached(AdData data) {
        // The next render sees the cached media status through this replaced data.
        adData = data;
    }

    @Override
    public void onVideoCacheFailed(AdData data) {
        adData = data;
        // A failed cache marks video unavailable; renderAdView still builds a player whenever a
        // VAST model exists.
        videoAvailable = false;
    }

    @Override
    public void onVastLoaded(AdData data) {
        // VAST counts as usable only when the loaded data holds a media model.
        adData = data;
        final VastMediaModel mediaModel = adData.getMediaModel();
        if (mediaModel == null) {
            phasedListener.onVideoChecked(false, NativeAdapter.this);
        } else {
            phasedListener.onVideoChecked(true, NativeAdapter.this);
        }
    }

    @Override
    public void onVastFailed(IOException e) {
        phasedListener.onVideoChecked(false, NativeAdapter.this);
    }
}
