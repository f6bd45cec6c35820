/*
 * Supplies an ExoPlayer ExtractorMediaSource for one URI, built by reflection from a data source
 * factory, an extractors factory, a handler and an optional load error listener. LoadErrorProxy
 * bridges that listener by wrapping it in a dynamic proxy of the library's listener interface,
 * with calls routed through LoadErrorInvocationHandler. create returns null when the media source
 * class is missing. Each get builds a new source and asks both providers for their objects again.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.Reflection;

import java.io.IOException;
import java.lang.reflect.Proxy;

final class ExtractorMediaSourceProvider implements Providers.MediaSourceProvider {

    @NonNull
    private final Uri uri;

    @NonNull
    private final Providers.DataSourceProvider dataSourceProvider;

    @NonNull
    private final Providers.ExtractorsProvider extractorsProvider;

    @NonNull
    private final Handler handler;

    /**
     * May be null; in that case a null proxy is passed to the media source constructor.
     */
    @Nullable
    private final LoadErrorListener loadErrorListener;

    private ExtractorMediaSourceProvider(@NonNull Uri uri,
                                         @NonNull Providers.DataSourceProvider dataSourceProvider,
                                         @NonNull Providers.ExtractorsProvider extractorsProvider,
                                         @NonNull Handler handler,
                                         @Nullable LoadErrorListener loadErrorListener) {
        this.uri = uri;
        this.dataSourceProvider = dataSourceProvider;
        this.extractorsProvider = extractorsProvider;
        this.handler = handler;
        this.loadErrorListener = loadErrorListener;
    }

    @Nullable
    static ExtractorMediaSourceProvider create(@NonNull Uri uri,
                                               @NonNull Providers.DataSourceProvider dataSourceProvider,
                                               @NonNull Providers.ExtractorsProvider extractorsProvider,
                                               @NonNull Handler handler,
                                               @Nullable LoadErrorListener loadErrorListener) {
        return isAvailable() ? new ExtractorMediaSourceProvider(uri,
                dataSourceProvider,
                extractorsProvider,
                handler,
                loadErrorListener) : null;
    }

    private static boolean isAvailable() {
        return Reflection.isClassAvailable("com.google.android.exoplayer2.source.ExtractorMediaSource");
    }

    @Override
    public Object get() throws ReflectiveOperationException {
        final LoadErrorProxy loadErrorProxy = new LoadErrorProxy(loadErrorListener);
        // The last parameter type comes from getListenerClass even when the listener is null,
        // because the constructor is still looked up by its full signature.
        return Reflection.createInstance("com.google.android.exoplayer2.source.ExtractorMediaSource",
                new Class[]{
                        Uri.class,
                        Class.forName("com.google.android.exoplayer2.upstream.d$a"),
                        Class.forName("com.google.android.exoplayer2.extractor.h"),
                        Handler.class,
                        loadErrorProxy.getListenerClass()
                },
                new Object[]{uri, dataSourceProvider.get(), extractorsProvider.get(), handler, loadErrorProxy.createProxy()});
    }

    /**
     * SDK-side callback for IO errors while loading media. The invocation handler casts the first
     * proxy argument to IOException before calling it.
     */
    public interface LoadErrorListener {
        void onLoadError(@NonNull IOException error);
    }

    /**
     * Holds the optional SDK listener and produces both the parameter type and the matching
     * argument for the media source constructor.
     */
    private static class LoadErrorProxy {

        @Nullable
        private final LoadErrorListener listener;

        private LoadErrorProxy(@Nullable LoadErrorListener listener) {
            this.listener = listener;
        }

        @NonNull
        private Class getListenerClass() throws ClassNotFoundException {
            return Class.forName("com.google.android.exoplayer2.source.f$a");
        }

        @Nullable
        public Object createProxy() throws ReflectiveOperationException {
            // Returning null here means no handler is created, since LoadErrorInvocationHandler
            // needs a non-null listener.
            if (listener == null) {
                return null;
            } else {
                return Proxy.newProxyInstance(this.getClass().getClassLoader(),
                        new Class[]{Class.forName("com.google.android.exoplayer2.source.f$a")},
                        new LoadErrorInvocationHandler(listener));
            }
        }

    }
}
