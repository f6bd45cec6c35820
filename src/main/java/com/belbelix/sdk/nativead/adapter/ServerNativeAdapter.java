/*
 * Loads a native ad through the server mediation base class and hands native-specific calls to a
 * NativeAdapter. The base class creates that inner adapter through initBelbelixAdapter and stores
 * it in its adapter field. Each forwarding method does nothing, or returns false, while that field
 * is null. The video flag and the phased listener given here are passed on to the inner adapter,
 * so the caller's listener drives the phased load.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.PhasedLoadable;
import com.belbelix.sdk.network.GetAdLoadable;

/**
 * Adapter implementation to get native ads and forward methods to {@link NativeAdapter}
 * that handles actual native ad assets
 */
public class ServerNativeAdapter extends ServerAdMediationAdapter
        implements NativeMediationAdapter, PhasedLoadable {

    /**
     * Each of these is kept only to pass on to the NativeAdapter built in createNativeAdapter.
     */
    private final MediationLogger logger;
    private final boolean videoAllowed;
    private final PhasedLoadable.Listener phasedListener;

    public ServerNativeAdapter(
            @NonNull Context context,
            @NonNull GetServerAdCommand mediationCommand,
            boolean videoAllowed,
            @NonNull GetAdLoadable loadable,
            @NonNull PhasedLoadable.Listener phasedListener,
            @NonNull NativeMediationListener mediationListener,
            @NonNull MediationLogger logger
    ) {

        super(context, mediationCommand, loadable, mediationListener);

        this.logger = logger;
        this.videoAllowed = videoAllowed;
        this.phasedListener = phasedListener;
    }

    @Override
    public void renderAdView(
            @NonNull NativeAdView view,
            @NonNull VisibilityChecker checker,
            @NonNull ImpressionOptions options
    ) {
        // The inner adapter exists only after the base class has created it, so rendering before
        // then does nothing.
        if (null != adapter) {
            ((NativeAdapter) adapter).renderAdView(view, checker, options);
        }
    }

    @Override
    public void clear() {
        if (null != adapter) {
            ((NativeAdapter) adapter).clear();
        }
    }

    @Override
    protected MediationAdapter initBelbelixAdapter(ShowAdCommand showAdCommand)
            throws InvalidConfigurationException {

        return createNativeAdapter(showAdCommand);
    }

    @VisibleForTesting
    protected NativeAdapter createNativeAdapter(
            ShowAdCommand showAdCommand
    ) throws InvalidConfigurationException {

        // The base class's mediation listener is cast back to NativeMediationListener, the type
        // this constructor received.
        return new NativeAdapter(
                context,
                showAdCommand.getNativeData(),
                showAdCommand.getCallbacks(),
                videoAllowed,
                phasedListener,
                (NativeMediationListener) mediationListener,
                logger
        );
    }

    @Override
    public void loadVideo(PhasedLoadable.Listener listener) {
        if (null != adapter) {
            ((NativeAdapter) adapter).loadVideo(listener);
        }
    }

    @Override
    public void finishLoad() {
        if (null != adapter) {
            ((NativeAdapter) adapter).finishLoad();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        // Reports false before the inner adapter exists.
        return null != adapter && ((NativeAdapter) adapter).isVideoAvailable();
    }

    @Override
    public void prepareVideo(final boolean success) {
        if (null != adapter) {
            ((NativeAdapter) adapter).prepareVideo(success);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        // Answers from its own flag, so it works before the inner adapter is created.
        return videoAllowed;
    }

    @Override
    public int getUniqueId() {
        // The same value that NativeAdapter returns from getUniqueId.
        return 3;
    }

    @Override
    public void onClose() {
        // The isDestroyed flag comes from the base class; after destruction the close event is not
        // forwarded.
        if (!isDestroyed) {
            ((NativeMediationListener) mediationListener).onBannerClose();
        }
    }
}
