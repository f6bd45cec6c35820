/*
 * Dispatches calls on the dynamic proxy registered as ExoPlayer's video listener to the SDK-side
 * VideoListener by method name, unboxing the size arguments.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class VideoListenerProxyHandler implements InvocationHandler {

    @NonNull
    private final ReflectivePlayer.VideoListener listener;

    VideoListenerProxyHandler(@NonNull ReflectivePlayer.VideoListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "onVideoSizeChanged": {
                // Proxy arguments arrive boxed. The casts assume int, int, int, float in that
                // order, and the call below unboxes them back into primitives.
                final Integer width = (Integer) args[0];
                final Integer height = (Integer) args[1];
                final Integer unappliedRotationDegrees = (Integer) args[2];
                final Float pixelWidthHeightRatio = (Float) args[3];
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                break;
            }
            case "onRenderedFirstFrame": {
                listener.onRenderedFirstFrame();
                break;
            }
            case "onVideoTracksDisabled": {
                listener.onVideoTracksDisabled();
                break;
            }
            default:
                // Any other name, including Object methods called on the proxy, throws
                // IllegalArgumentException. Null is returned for the void callbacks.
                throw new IllegalArgumentException("Unknown method [" + method.getName() + "] was called");
        }

        return null;
    }
}
