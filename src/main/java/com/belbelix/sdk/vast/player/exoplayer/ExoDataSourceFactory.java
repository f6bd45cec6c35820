/*
 * Wraps ExoPlayer's default data source factory, created by reflection from a context, the
 * transfer listener and an inner data source factory supplied by another provider (the HTTP
 * factory in ExoPlayerFactory). create returns null when the class is absent. get runs only when a
 * media source is built, and at that point both providers are asked for their objects.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.Reflection;

final class ExoDataSourceFactory implements Providers.DataSourceProvider {

    @NonNull
    private final Context context;

    /**
     * ExoPlayerFactory passes the same provider here and to the HTTP factory, so one cached
     * listener object is shared by both.
     */
    @NonNull
    private final Providers.TransferListenerProvider transferListenerProvider;

    @NonNull
    private final Providers.DataSourceProvider dataSourceFactoryProvider;

    private ExoDataSourceFactory(@NonNull Context context,
                                 @NonNull Providers.TransferListenerProvider transferListenerProvider,
                                 @NonNull Providers.DataSourceProvider dataSourceFactoryProvider) {
        this.context = context;
        this.transferListenerProvider = transferListenerProvider;
        this.dataSourceFactoryProvider = dataSourceFactoryProvider;
    }

    @Nullable
    static ExoDataSourceFactory create(@NonNull Context context,
                                       @NonNull Providers.TransferListenerProvider transferListenerProvider,
                                       @NonNull Providers.DataSourceProvider dataSourceFactoryProvider) {
        return isAvailable() ? new ExoDataSourceFactory(context, transferListenerProvider, dataSourceFactoryProvider) : null;
    }

    private static boolean isAvailable() {
        return Reflection.isClassAvailable("com.google.android.exoplayer2.upstream.DefaultDataSourceFactory");
    }

    @Override
    public Object get() throws ReflectiveOperationException {
        // Argument order must follow the constructor: context, then listener, then the wrapped
        // factory. The listener type and the factory type are resolved by name before anything is
        // created.
        return Reflection.createInstance("com.google.android.exoplayer2.upstream.DefaultDataSourceFactory",
                new Class[]{
                        Context.class,
                        Class.forName("com.google.android.exoplayer2.upstream.p"),
                        Class.forName("com.google.android.exoplayer2.upstream.d$a")
                },
                new Object[]{context, transferListenerProvider.get(), dataSourceFactoryProvider.get()});
    }
}
