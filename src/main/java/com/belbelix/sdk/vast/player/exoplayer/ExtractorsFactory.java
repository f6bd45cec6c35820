/*
 * Provides ExoPlayer's default extractors factory through reflective no-argument construction.
 * create returns null when the class is missing, and each get makes a new instance for the media
 * source being built.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.Reflection;

final class ExtractorsFactory implements Providers.ExtractorsProvider {

    private ExtractorsFactory() {
    }

    @Nullable
    static ExtractorsFactory create() {
        return isAvailable() ? new ExtractorsFactory() : null;
    }

    private static boolean isAvailable() {
        return Reflection.isClassAvailable("com.google.android.exoplayer2.extractor.DefaultExtractorsFactory");
    }

    @Override
    public Object get() throws ReflectiveOperationException {
        return Reflection.createDefaultInstance("com.google.android.exoplayer2.extractor.DefaultExtractorsFactory");
    }
}
