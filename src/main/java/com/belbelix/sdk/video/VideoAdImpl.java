/*
 * Loads and shows video ads for one ad unit on top of the shared BaseAd state handling. The
 * constructor fixes the video type, interstitial size and available networks.
 * buildMediationAdapter turns each mediation command into an adapter through a
 * VideoMediationFactory, whose build overloads cover client-network, server-fetched and VAST show
 * commands. showAd forwards to the current adapter only once the ad is ready. The notify methods
 * pass state changes to a replaceable callback. The per-command listener reports video completion
 * once per loaded banner, both to that callback on the UI handler and to the reporting API.
 */
package com.belbelix.sdk.video;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belbelix.sdk.base.AdState;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.BaseAd;
import com.belbelix.sdk.base.BaseMediationAdapterListener;
import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.device.DeviceUtils;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.VideoReportApiRequest;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.user.UserDataStorage;
import com.belbelix.sdk.video.adapters.ServerAdVideoMediationAdapter;
import com.belbelix.sdk.video.adapters.VastVideoAdapter;
import com.belbelix.sdk.video.listeners.VideoAdCallback;
import com.belbelix.sdk.video.mediation.VideoAdapterFactory;
import com.belbelix.sdk.video.mediation.VideoMediationAdapter;
import com.belbelix.sdk.video.mediation.VideoMediationListener;

/**
 * The implementation of the video ad.
 * This class is responsible to fetch and display video ads.
 */
class VideoAdImpl extends BaseAd implements VideoAd {

    /**
     * Not final, so setCallback can swap it after a pooled ad is reused; it may be null, which
     * every notify method checks before calling it.
     */
    private VideoAdCallback callback;
    /**
     * Fixed at construction and passed into every adapter the factory builds; VideoAdValidator
     * compares it before a pooled ad is reused.
     */
    private final boolean closeButtonEnabled;

    /**
     * Goes through createVideoAdapter so that each command gets its own fresh listener bound to
     * that command.
     */
    @Override
    protected MediationAdapter buildMediationAdapter(MediationCommand mediationCommand)
            throws InvalidConfigurationException {
        return createVideoAdapter(mediationCommand);
    }

    VideoAdImpl(@NonNull Activity activity,
            @NonNull String adUnitId,
            boolean closeButtonEnabled,
            @NonNull VideoAdCallback callback) {

        // The storage is looked up per ad unit ID and VIDEO type, so ads for the same unit share
        // it.
        super(activity,
                adUnitId,
                AdType.VIDEO,
                BannerSize.BANNER_SIZE_INTERSTITIAL,
                VideoAdapterFactory.getAvailableNetworks(),
                AdUnitStorage.getInstance(adUnitId, AdType.VIDEO));
        this.closeButtonEnabled = closeButtonEnabled;
        this.callback = callback;
    }

    @Override
    public void onActivityResumed() {
        // A click leaves the ad in CLICK state; returning to the activity resets it to INITIAL
        // before BaseAd's resume handling runs, so that handling sees the reset state rather than
        // CLICK.
        if (adState == AdState.CLICK) {
            setAdState(AdState.INITIAL);
        }
        super.onActivityResumed();
    }

    /**
     * Call this to load a new banner in this ad unit.
     */
    @Override
    public void reloadAd() {
        // A reload is simply a new load; nothing is cleared here first.
        loadAd();
    }

    /**
     * Call this to set the callback that will notify the user in case of
     * a state change of this ad.
     *
     * @param callback reference of the {@link VideoAdCallback} that will listen
     * in case of a state change of this ad
     */
    @Override
    public void setCallback(final VideoAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    /**
     * Call this method to show an ad once it is ready
     */
    @Override
    public void showAd() {
        // When not ready, nothing is shown and only the current state is logged; a ready ad with a
        // null adapter is silently ignored. The cast holds because this class's factory only
        // builds VideoMediationAdapter instances.
        if (isReady()) {
            if (adapter != null) {
                ((VideoMediationAdapter) adapter).showAd();
            }
        } else {
            Logger.info("Can't show ad ID: " + adUnitId
                    + ". Cause it's not ready. State is " + adState);
        }
    }

    protected VideoMediationAdapter createVideoAdapter(
            @NonNull final MediationCommand mediationCommand)
            throws InvalidConfigurationException {
        // A new listener per command keeps completion tracking separate for each command; the
        // command is then handed a factory carrying that listener to build its adapter.
        final VideoMediationListener listener = new VideoMediationListenerImpl(mediationCommand);
        return mediationCommand.buildMediationAdapter(new VideoMediationFactory(listener));
    }

    @Override
    protected void notifyOnAdLoaded() {
        // Each notify method passes this VideoAdImpl itself to the callback, not the
        // VideoAdWrapper that VideoAdPool hands to the app.
        if (null != callback) {
            callback.onAdLoaded(this);
        }
    }

    @Override
    protected void notifyOnAdFailed(@NonNull final ResponseStatus responseStatus) {
        if (null != callback) {
            callback.onAdFailed(this, responseStatus);
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        if (null != callback) {
            callback.onAdOpened(this);
        }
    }

    @Override
    protected void notifyOnAdClicked() {
        if (null != callback) {
            callback.onAdClicked(this);
        }
    }

    @Override
    protected void notifyOnAdClosed() {
        if (null != callback) {
            callback.onAdClosed(this);
        }
    }

    /**
     * Private rather than an override; reportVideoComplete calls it through the UI handler.
     */
    private void notifyOnAdCompleted() {
        if (null != callback) {
            callback.onAdCompleted(this);
        }
    }

    /**
     * An inner class, so it reads context, adUnitId, adUnitStorage and closeButtonEnabled directly
     * from the enclosing ad.
     */
    class VideoMediationFactory extends MediationAdapterFactory {

        private final VideoMediationListener listener;
        private final Activity activity;

        @Override
        public MediationAdapter build(@NonNull final GetClientAdCommand command)
                throws InvalidConfigurationException {
            return buildClientAdapter(command);
        }

        @Override
        public MediationAdapter build(@NonNull final GetServerAdCommand command)
                throws InvalidConfigurationException {
            return buildServerAdapter(command);
        }

        @Override
        public MediationAdapter build(
                @NonNull final ShowAdCommand showAdCommand)
                throws InvalidConfigurationException {
            return buildShowAdapter(showAdCommand);
        }

        VideoMediationFactory(@NonNull final VideoMediationListener listener) {
            this.listener = listener;
            // Casts the context inherited from BaseAd to Activity, because every adapter built
            // here takes an Activity.
            this.activity = (Activity) context;
        }

        @NonNull
        public VideoMediationAdapter buildClientAdapter(@NonNull final GetClientAdCommand command)
                throws InvalidConfigurationException {
            // Client adapters get a request built from the stored user profile, interstitial size,
            // device location read through the application context, and the network settings
            // carried by the command.
            final AdRequestData adRequestData = new AdRequestData.Builder()
                    .setUserProfile(UserDataStorage.getInstance().getUserData())
                    .setBannerSize(BannerSize.BANNER_SIZE_INTERSTITIAL)
                    .setLocation(DeviceUtils.getLocation(activity.getApplicationContext()))
                    .setServerParameters(command.getAdNetworkSettings())
                    .build();

            // VideoAdapterFactory picks the concrete adapter by the command's network ID and may
            // throw InvalidConfigurationException.
            return VideoAdapterFactory.createAdapter(command.getAdNetworkId(),
                    activity,
                    adRequestData,
                    closeButtonEnabled,
                    listener,
                    MediationLogger.LOGGER);
        }

        @NonNull
        public VideoMediationAdapter buildShowAdapter(@NonNull final ShowAdCommand command)
                throws InvalidConfigurationException {
            // A show command already carries the VAST document and its callbacks, so this adapter
            // plays them without another fetch.
            return new VastVideoAdapter(activity,
                    command.getVast(),
                    closeButtonEnabled,
                    listener,
                    command.getCallbacks());
        }

        @NonNull
        public VideoMediationAdapter buildServerAdapter(@NonNull final GetServerAdCommand command)
                throws InvalidConfigurationException {
            final String requestData = command.getRequestData();
            final String mediationToken = command.getMediationToken();
            // Both values are mandatory; a null or empty value in either rejects the command
            // before any network call is set up.
            if (TextUtils.isEmpty(requestData) || TextUtils.isEmpty(mediationToken)) {
                throw new InvalidConfigurationException("Not all mandatory parameters are present");
            }

            // The call repeats the ad unit, available networks, VIDEO type and interstitial size,
            // and gets a new HttpClient per server adapter; it is then wrapped in a GetAdLoadable
            // bound to the activity.
            final GetAdCall getAdCall = new GetAdCall(
                    adUnitId,
                    VideoAdapterFactory.getAvailableNetworks(),
                    AdType.VIDEO,
                    BannerSize.BANNER_SIZE_INTERSTITIAL,
                    mediationToken,
                    requestData,
                    adUnitStorage,
                    new HttpClient());

            return new ServerAdVideoMediationAdapter(
                    activity,
                    command,
                    closeButtonEnabled,
                    new GetAdLoadable(activity, getAdCall),
                    listener);
        }
    }

    /**
     * Adds completion reporting to the shared base listener for one mediation command.
     */
    class VideoMediationListenerImpl
            extends BaseMediationAdapterListener<VideoMediationAdapter, VideoAdImpl>
            implements VideoMediationListener {

        /**
         * Guards against duplicate completion reports and is reset on each banner load, so at most
         * one report goes out per loaded ad.
         */
        private boolean completionReported;

        VideoMediationListenerImpl(@NonNull final MediationCommand mediationCommand) {
            super(VideoAdImpl.this, mediationCommand);
        }

        @Override
        protected void onBannerLoaded(@NonNull final MediationCommand mediationCommand) {
            super.onBannerLoaded(mediationCommand);
            // Reset after the base handling: load, complete (reported, flag true), load again
            // (flag false), complete again, and a second report goes out.
            completionReported = false;
        }

        @Override
        public final void onVideoComplete() {
            // Completion events tied to an unknown command are dropped without reporting.
            if (!isUnknownMediationCommand(mediationCommand)) {
                reportVideoComplete(mediationCommand);
            }
        }

        final void reportVideoComplete(@NonNull final MediationCommand mediationCommand) {
            // The flag is set before any work, so a second completion for the same load is a
            // no-op.
            if (!completionReported) {
                completionReported = true;
                Logger.info(String.format("Ad video from [%s] network is completed",
                        mediationCommand.getAdNetworkId()));

                final String mediationToken = mediationCommand.getMediationToken();
                Logger.debug("With token: " + mediationToken);

                // The app callback is posted to the UI handler so it runs on that handler's
                // thread, whichever thread reported the completion.
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoAdImpl.this.notifyOnAdCompleted();
                    }
                });

                // The report carries the ad unit, available networks, VIDEO type and the
                // completing command's network ID and token; it is posted with the application
                // context.
                new VideoReportApiRequest()
                        .withAdUnitId(VideoAdImpl.this.adUnitId)
                        .withAvailableAdapters(VideoAdapterFactory.getAvailableNetworks())
                        .withBannerType(AdType.VIDEO)
                        .withAdNetworkId(mediationCommand.getAdNetworkId())
                        .withMediationToken(mediationCommand.getMediationToken())
                        .post(VideoAdImpl.this.context.getApplicationContext());
            }
        }
    }
}
