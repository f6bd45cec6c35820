/*
 * Assembles an SDK Player backed by ExoPlayer with no compile-time dependency on it, by chaining
 * reflective providers. A shared bandwidth meter feeds the adaptive track selection and the track
 * selector used to build the player. The same meter also acts as the transfer listener for the
 * HTTP and default data source factories behind the media source factory. Each step returns null
 * when its class or the user agent is unavailable, and any null ends the chain so create returns
 * null.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.Player;

/**
 * Factory class for creating {@link ExoVideoPlayer}
 */
public final class ExoPlayerFactory {

    /**
     * Builds the HTTP factory with the user agent, wraps it in the default data source factory,
     * and pairs that with the extractors factory. Returns null if the user agent or any of these
     * classes is unavailable.
     */
    @Nullable
    private static ExoVideoPlayer.MediaSourceFactory createMediaSourceFactory(@NonNull Context context,
                                                                              @NonNull Providers.TransferListenerProvider transferListenerProvider) {
        ExoVideoPlayer.MediaSourceFactory result = null;
        final String userAgent = UserAgentHelper.getUserAgent(context, "Belbelix_SDK");
        if (userAgent != null) {
            final HttpDataSourceFactory httpDataSourceFactory =
                    HttpDataSourceFactory.create(userAgent, transferListenerProvider);
            if (httpDataSourceFactory != null) {
                final ExoDataSourceFactory dataSourceFactory =
                        ExoDataSourceFactory.create(context, transferListenerProvider, httpDataSourceFactory);
                final ExtractorsFactory extractorsFactory = ExtractorsFactory.create();
                if (dataSourceFactory != null && extractorsFactory != null) {
                    // A handler bound to the main looper can be created from any thread. The null
                    // listener makes the media source constructor receive a null load error proxy.
                    result = new ExtractorMediaSourceFactory(dataSourceFactory, extractorsFactory, new Handler(Looper.getMainLooper()), null);
                }
            }
        }
        return result;
    }

    /**
     * Builds the track selection chain in dependency order. The selector itself is created inside
     * SimplePlayerFactory, so a failure there also yields null.
     */
    @Nullable
    private static ReflectivePlayer createPlayer(@NonNull Context context,
                                                 @NonNull Providers.BandwidthMeterProvider provider) {
        ReflectivePlayer result = null;

        final AdaptiveTrackSelectionFactory adaptiveTrackSelectionFactory =
                AdaptiveTrackSelectionFactory.create(provider);
        if (adaptiveTrackSelectionFactory != null) {
            final DefaultTrackSelectorFactory trackSelectorFactory =
                    DefaultTrackSelectorFactory.create(adaptiveTrackSelectionFactory);
            if (trackSelectorFactory != null) {
                result = SimplePlayerFactory.createPlayer(context, trackSelectorFactory);
            }
        }

        return result;
    }

    /**
     * Creates a new instance of {@link ExoVideoPlayer}
     *
     * @param context the context for creating {@link ExoVideoPlayer}
     * @return newly created player or null in case if the API level is below 16 or required ExoPlayer classes
     * are not presented at classpath
     */
    @Nullable
    public static Player create(@NonNull Context context) {
        Player result = null;
        // Below API 16, no ExoPlayer class is touched at all.
        if (Build.VERSION.SDK_INT >= 16) {
            final BandwidthMeterFactory bandwidthMeterFactory = BandwidthMeterFactory.create();
            if (bandwidthMeterFactory != null) {
                final ReflectivePlayer player = createPlayer(context, bandwidthMeterFactory);
                if (player != null) {
                    // The bandwidth meter factory is passed again as the transfer listener
                    // provider, so its cached meter serves both track selection and downloads.
                    final ExoVideoPlayer.MediaSourceFactory mediaSourceFactory = createMediaSourceFactory(context, bandwidthMeterFactory);
                    if (mediaSourceFactory != null) {
                        result = new ExoVideoPlayer(player, mediaSourceFactory);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Adapts ExtractorMediaSourceProvider to ExoVideoPlayer.MediaSourceFactory. It holds the
     * shared data source and extractors providers, so each setSource builds a provider for its own
     * URI.
     */
    private static class ExtractorMediaSourceFactory implements ExoVideoPlayer.MediaSourceFactory {

        @NonNull
        private final Providers.DataSourceProvider dataSourceProvider;

        @NonNull
        private final Providers.ExtractorsProvider extractorsProvider;

        @NonNull
        private final Handler handler;

        @Nullable
        private final ExtractorMediaSourceProvider.LoadErrorListener loadErrorListener;

        private ExtractorMediaSourceFactory(@NonNull Providers.DataSourceProvider dataSourceProvider,
                                            @NonNull Providers.ExtractorsProvider extractorsProvider,
                                            @NonNull Handler handler,
                                            @Nullable ExtractorMediaSourceProvider.LoadErrorListener loadErrorListener) {
            this.dataSourceProvider = dataSourceProvider;
            this.extractorsProvider = extractorsProvider;
            this.handler = handler;
            this.loadErrorListener = loadErrorListener;
        }

        @Override
        public Providers.MediaSourceProvider createMediaSource(@NonNull Uri uri) {
            final ExtractorMediaSourceProvider mediaSource =
                    ExtractorMediaSourceProvider.create(uri,
                            dataSourceProvider,
                            extractorsProvider,
                            handler,
                            loadErrorListener);
            // The interface promises a non-null result, so a missing ExtractorMediaSource class
            // surfaces here as a NullPointerException during setSource.
            if (mediaSource == null) {
                throw new NullPointerException("Couldn't instantiate MediaSource");
            }
            return mediaSource;
        }
    }

}
