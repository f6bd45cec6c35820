/*
 * Drives an ExoPlayer instance held as a plain Object, invoking each player method by name through
 * Reflection.MethodInvoker with explicit parameter types. Every call catches any exception and
 * rethrows it as IllegalStateException naming the method, so callers deal with a single unchecked
 * error type. Listener registration wraps SDK-side interfaces in dynamic proxies of the library's
 * listener types, handled by PlayerListenerProxyHandler and VideoListenerProxyHandler.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.belbelix.sdk.vast.util.Reflection.MethodInvoker;

import java.lang.reflect.Proxy;

final class ReflectivePlayer {

    /**
     * The library player produced by SimplePlayerFactory. It is never replaced, not even after
     * release.
     */
    @NonNull
    private final Object player;

    ReflectivePlayer(@NonNull Object player) {
        this.player = player;
    }

    @NonNull
    private static IllegalStateException createError(@NonNull String methodName, @NonNull Exception cause) {
        return new IllegalStateException("Failed to call [" + methodName + "] method", cause);
    }

    void pause() {
        // Pausing is implemented as clearing play-when-ready.
        setPlayWhenReady(false);
    }

    void setVolume(float volume) {
        final String methodName = "setVolume";
        try {
            // Float.TYPE selects the primitive float parameter; the boxed Float class would name a
            // different signature.
            new MethodInvoker(player, methodName)
                    .addParam(Float.TYPE, volume)
                    .invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    void seekTo(long position) {
        final String methodName = "seekTo";
        try {
            new MethodInvoker(player, methodName)
                    .addParam(Long.TYPE, position)
                    .invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    void setVideoSurface(@NonNull Surface surface) {
        final String methodName = "setVideoSurface";
        try {
            new MethodInvoker(player, methodName)
                    .addParam(Surface.class, surface)
                    .invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    void prepare(@NonNull Providers.MediaSourceProvider mediaSourceProvider) {
        final String methodName = "prepare";
        try {
            new MethodInvoker(player, methodName)
                    .addParam(Class.forName("com.google.android.exoplayer2.source.h"), mediaSourceProvider.get())
                    .invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    void addListener(@Nullable PlayerListener playerListener) {
        final String methodName = "addListener";
        try {
            final Class eventListenerClass = Class.forName("com.google.android.exoplayer2.n$a");
            final Object listenerProxy;
            // Null passes a null listener to the library call instead of a proxy; release uses
            // this path.
            if (playerListener == null) {
                listenerProxy = null;
            } else {
                // Each call creates a new proxy, so every registration is a distinct listener
                // object.
                listenerProxy = Proxy.newProxyInstance(this.getClass().getClassLoader(),
                        new Class[]{eventListenerClass},
                        new PlayerListenerProxyHandler(playerListener));
            }
            new MethodInvoker(player, methodName)
                    .addParam(eventListenerClass, listenerProxy)
                    .invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    void setVideoListener(@Nullable VideoListener videoListener) {
        final String methodName = "setVideoListener";
        try {
            final Class eventListenerClass = Class.forName("com.google.android.exoplayer2.s$b");
            final Object listenerProxy;
            if (videoListener == null) {
                listenerProxy = null;
            } else {
                // Same scheme as addListener, with VideoListenerProxyHandler unboxing the size
                // arguments.
                listenerProxy = Proxy.newProxyInstance(this.getClass().getClassLoader(),
                        new Class[]{eventListenerClass},
                        new VideoListenerProxyHandler(videoListener));
            }
            new MethodInvoker(player, methodName)
                    .addParam(eventListenerClass, listenerProxy)
                    .invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    void setPlayWhenReady(boolean playWhenReady) {
        final String methodName = "setPlayWhenReady";
        try {
            new MethodInvoker(player, methodName)
                    .addParam(Boolean.TYPE, playWhenReady)
                    .invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    public long getCurrentPosition() {
        final String methodName = "getCurrentPosition";
        try {
            final MethodInvoker result = new MethodInvoker(player, methodName);
            // invoke returns a boxed Long, which the cast unboxes. A null result would throw and
            // be wrapped like any other failure.
            return (long) result.invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }

    }

    long getDuration() {
        final String methodName = "getDuration";
        try {
            final MethodInvoker result = new MethodInvoker(player, methodName);
            return (long) result.invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    void release() {
        final String methodName = "release";
        try {
            new MethodInvoker(player, methodName).invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    float getVolume() {
        final String methodName = "getVolume";
        try {
            return (float) new MethodInvoker(player, methodName).invoke();
        } catch (Exception e) {
            throw createError(methodName, e);
        }
    }

    /**
     * Mirrors the library's video listener callbacks with primitive arguments; ExoVideoListener
     * implements it.
     */
    interface VideoListener {
        void onRenderedFirstFrame();

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onVideoTracksDisabled();
    }

    /**
     * Mirrors the library's player event callbacks. Library-specific arguments stay as Object, and
     * errors arrive as PlaybackExceptionWrapper. ExoPlayerEventHandler implements it.
     */
    interface PlayerListener {

        void onPositionDiscontinuity();

        void onRepeatModeChanged(int repeatMode);

        void onPlayerError(PlaybackExceptionWrapper playbackException);

        void onPlaybackParametersChanged(Object playerParameters);

        void onTimelineChanged(Object timeline, Object manifest);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTracksChanged(Object trackGroups, Object trackSelections);

    }

}
