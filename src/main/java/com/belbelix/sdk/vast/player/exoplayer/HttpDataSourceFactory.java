/*
 * Builds ExoPlayer's default HTTP data source factory by reflection from a user agent string and
 * the shared transfer listener. create returns null when the class is missing. ExoPlayerFactory
 * uses it as the inner factory of ExoDataSourceFactory, whose get calls this get in turn.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.Reflection;

final class HttpDataSourceFactory implements Providers.DataSourceProvider {

    @NonNull
    private final String userAgent;

    @NonNull
    private final Providers.TransferListenerProvider transferListenerProvider;

    private HttpDataSourceFactory(@NonNull String userAgent,
                                  @NonNull Providers.TransferListenerProvider transferListenerProvider) {
        this.userAgent = userAgent;
        this.transferListenerProvider = transferListenerProvider;
    }

    @Nullable
    static HttpDataSourceFactory create(@NonNull String userAgent,
                                        @NonNull Providers.TransferListenerProvider transferListenerProvider) {
        return isAvailable() ? new HttpDataSourceFactory(userAgent, transferListenerProvider) : null;
    }

    private static boolean isAvailable() {
        return Reflection.isClassAvailable("com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory");
    }

    @Override
    public Object get() throws ReflectiveOperationException {
        // Argument order follows the constructor: the user agent first, then the listener obtained
        // from its provider at call time.
        return Reflection.createInstance("com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory",
                new Class[]{String.class, Class.forName("com.google.android.exoplayer2.upstream.p")},
                new Object[]{userAgent, transferListenerProvider.get()});
    }
}
