/*
 * Dispatches calls on the dynamic proxy registered as ExoPlayer's player event listener to the
 * SDK's typed PlayerListener. It matches by method name and unboxes the arguments.
 * ReflectivePlayer.addListener creates one handler per registration.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class PlayerListenerProxyHandler implements InvocationHandler {

    @NonNull
    private final ReflectivePlayer.PlayerListener listener;

    PlayerListenerProxyHandler(@NonNull ReflectivePlayer.PlayerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Matching is by name only. Unknown names, including Object methods invoked on the proxy,
        // throw IllegalArgumentException.
        switch (method.getName()) {
            case "onPlayerStateChanged": {
                listener.onPlayerStateChanged((Boolean) args[0], (Integer) args[1]);
                break;
            }
            case "onTracksChanged": {
                listener.onTracksChanged(args[0], args[1]);
                break;
            }
            case "onPlayerError": {
                // The raw exception is wrapped so PlaybackExceptionWrapper can later read its type
                // field reflectively.
                listener.onPlayerError(new PlaybackExceptionWrapper((Exception) args[0]));
                break;
            }
            case "onLoadingChanged": {
                listener.onLoadingChanged((Boolean) args[0]);
                break;
            }
            case "onPositionDiscontinuity": {
                listener.onPositionDiscontinuity();
                break;
            }
            case "onTimelineChanged": {
                listener.onTimelineChanged(args[0], args[1]);
                break;
            }
            case "onPlaybackParametersChanged": {
                listener.onPlaybackParametersChanged(args[0]);
                break;
            }
            case "onRepeatModeChanged": {
                listener.onRepeatModeChanged((Integer) args[0]);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown method [" + method.getName() + "] was called");
        }

        // Every handled callback returns void, so null is a valid proxy result.
        return null;
    }
}
