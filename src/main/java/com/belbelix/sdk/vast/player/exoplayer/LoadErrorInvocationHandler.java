/*
 * Routes calls on the proxied ExoPlayer load error listener to the SDK's LoadErrorListener,
 * passing on only the exception given as the first argument.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class LoadErrorInvocationHandler implements InvocationHandler {

    @NonNull
    private final ExtractorMediaSourceProvider.LoadErrorListener loadErrorListener;

    LoadErrorInvocationHandler(@NonNull ExtractorMediaSourceProvider.LoadErrorListener loadErrorListener) {
        this.loadErrorListener = loadErrorListener;
    }

    @Nullable
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only onLoadError is handled. Any other method, including hashCode, equals or toString
        // called on the proxy, throws IllegalArgumentException. The cast expects args[0] to be an
        // IOException.
        switch (method.getName()) {
            case "onLoadError": {
                loadErrorListener.onLoadError((IOException) args[0]);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown method [" + method.getName() + "] was called");
        }

        return null;
    }
}
