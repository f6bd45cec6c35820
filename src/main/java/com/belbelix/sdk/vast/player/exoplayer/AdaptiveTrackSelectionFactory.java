/*
 * Builds ExoPlayer's adaptive track selection factory by reflection, feeding it the object from a
 * bandwidth meter provider. create returns null unless the target class is on the classpath, so
 * callers must null-check it before chaining it into DefaultTrackSelectorFactory.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.Reflection;

final class AdaptiveTrackSelectionFactory implements Providers.AdaptiveTrackSelectionProvider {

    @NonNull
    private final Providers.BandwidthMeterProvider bandwidthMeterProvider;

    private AdaptiveTrackSelectionFactory(@NonNull Providers.BandwidthMeterProvider bandwidthMeterProvider) {
        this.bandwidthMeterProvider = bandwidthMeterProvider;
    }

    @Nullable
    static AdaptiveTrackSelectionFactory create(@NonNull Providers.BandwidthMeterProvider bandwidthMeterProvider) {
        // Returning null instead of throwing lets the caller drop ExoPlayer support when the
        // library is absent.
        return isAvailable() ? new AdaptiveTrackSelectionFactory(bandwidthMeterProvider) : null;
    }

    private static boolean isAvailable() {
        return Reflection.isClassAvailable("com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection$Factory");
    }

    @Override
    public Object get() throws ReflectiveOperationException {
        // Each call builds a new instance and asks the provider for its meter at that moment. The
        // parameter type is looked up by name first.
        return Reflection.createInstance("com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection$Factory",
                new Class[]{Class.forName("com.google.android.exoplayer2.upstream.c")},
                new Object[]{bandwidthMeterProvider.get()});
    }
}
