/*
 * Builds ExoPlayer's default track selector by reflection around the object returned by an
 * adaptive track selection provider. create yields null when the selector class is missing, and
 * SimplePlayerFactory calls get while constructing the player.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.Reflection;

final class DefaultTrackSelectorFactory implements Providers.TrackSelectorProvider {

    @NonNull
    private final Providers.AdaptiveTrackSelectionProvider adaptiveTrackSelectionProvider;

    private DefaultTrackSelectorFactory(@NonNull Providers.AdaptiveTrackSelectionProvider adaptiveTrackSelectionProvider) {
        this.adaptiveTrackSelectionProvider = adaptiveTrackSelectionProvider;
    }

    @Nullable
    static DefaultTrackSelectorFactory create(@NonNull Providers.AdaptiveTrackSelectionProvider adaptiveTrackSelectionProvider) {
        return isAvailable() ? new DefaultTrackSelectorFactory(adaptiveTrackSelectionProvider) : null;
    }

    private static boolean isAvailable() {
        return Reflection.isClassAvailable("com.google.android.exoplayer2.trackselection.DefaultTrackSelector");
    }

    @Override
    public Object get() throws ReflectiveOperationException {
        // Each call makes a fresh selector and, through the provider, a fresh adaptive factory. A
        // missing parameter class surfaces as ClassNotFoundException before anything is built.
        return Reflection.createInstance("com.google.android.exoplayer2.trackselection.DefaultTrackSelector",
                new Class[]{Class.forName("com.google.android.exoplayer2.b.f$a")},
                new Object[]{adaptiveTrackSelectionProvider.get()});
    }
}
