/*
 * Supplies one lazily created ExoPlayer default bandwidth meter by reflection and serves it as
 * both the bandwidth meter and the transfer listener. ExoPlayerFactory hands this one object to
 * track selection and to the data sources.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.Reflection;

import java.lang.reflect.InvocationTargetException;

final class BandwidthMeterFactory implements Providers.BandwidthMeterProvider, Providers.TransferListenerProvider {

    /**
     * Cached after the first successful get. It stays null if creation throws, so the next call
     * retries.
     */
    @Nullable
    private Object bandwidthMeter;

    private BandwidthMeterFactory() {
    }

    @Nullable
    static BandwidthMeterFactory create() {
        return isAvailable() ? new BandwidthMeterFactory() : null;
    }

    private static boolean isAvailable() {
        return Reflection.isClassAvailable("com.google.android.exoplayer2.upstream.DefaultBandwidthMeter");
    }

    @Override
    public synchronized Object get() throws ClassNotFoundException,
            InvocationTargetException,
            NoSuchMethodException,
            InstantiationException,
            IllegalAccessException {
        if (bandwidthMeter == null) {
            bandwidthMeter = Reflection.createDefaultInstance("com.google.android.exoplayer2.upstream.DefaultBandwidthMeter");
        }
        return bandwidthMeter;
    }
}
