/*
 * Classifies an ExoPlayer playback exception for the SDK's ErrorTypeSource. It reads the
 * exception's public type field and compares it with the library's TYPE_SOURCE and TYPE_RENDERER
 * constants, all through reflection. The constants are read once at class initialization; the
 * instance type is read on every errorType call.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.player.ErrorTypeSource;

import java.lang.reflect.Field;

public class PlaybackExceptionWrapper implements ErrorTypeSource {

    private final static int typeSource;
    private final static int typeRenderer;

    static {
        // If the exception class or a constant is missing, the IllegalStateException thrown here
        // becomes an ExceptionInInitializerError on first use of this class.
        typeSource = readTypeSource();
        typeRenderer = readTypeRenderer();
    }

    @NonNull
    private final Throwable cause;

    PlaybackExceptionWrapper(@NonNull Throwable cause) {
        this.cause = cause;
    }

    private static int readIntField(@NonNull String fieldName,
                                    @NonNull Class clazz,
                                    @Nullable Object instance) {
        try {
            final Field field = clazz.getField(fieldName);
            // A null instance reads a static field. Any lookup or access failure, including an
            // instance of another class, is rethrown as IllegalStateException.
            return field.getInt(instance);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to get value from field [" + fieldName + "]", e);
        }
    }

    private static int readIntField(@NonNull String fieldName, @NonNull Class clazz) {
        return readIntField(fieldName, clazz, null);
    }

    private int readType() {
        return readIntField("type", exoPlaybackExceptionClass(), cause);
    }

    @NonNull
    private static Class exoPlaybackExceptionClass() {
        try {
            return Class.forName("com.google.android.exoplayer2.ExoPlaybackException");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Failed to find a class [com.google.android.exoplayer2.ExoPlaybackException]");
        }
    }

    private static int readTypeSource() {
        return readIntField("TYPE_SOURCE", exoPlaybackExceptionClass());
    }

    private static int readTypeRenderer() {
        return readIntField("TYPE_RENDERER", exoPlaybackExceptionClass());
    }

    @Override
    public int errorType() {
        final int type = readType();
        // Example: a type equal to TYPE_SOURCE gives 0, a type equal to TYPE_RENDERER gives 1, and
        // any other value gives 4.
        if (type == typeSource) {
            return 0;
        } else if (type == typeRenderer) {
            return 1;
        } else {
            // Any other playback exception type
            return 4;
        }

    }
}
