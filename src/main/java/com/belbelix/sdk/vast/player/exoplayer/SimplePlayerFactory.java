/*
 * Creates the ExoPlayer instance by reflectively calling a static method named newSimpleInstance
 * with a context and the object from a track selector provider, then wraps the result in a
 * ReflectivePlayer. Returns null when the class is absent or any step fails.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.Reflection;
import com.belbelix.sdk.vast.util.Reflection.MethodInvoker;

final class SimplePlayerFactory {

    @Nullable
    static ReflectivePlayer createPlayer(@NonNull Context context, @NonNull Providers.TrackSelectorProvider trackSelectorProvider) {
        ReflectivePlayer result = null;
        if (isAvailable()) {
            // Any failure here, including one in the track selector's own reflective construction,
            // is swallowed.
            try {
                final MethodInvoker methodInvoker = new MethodInvoker(null, "newSimpleInstance")
                        .useStaticClass(Class.forName("com.google.android.exoplayer2.f"))
                        .addParam(Context.class, context)
                        .addParam(Class.forName("com.google.android.exoplayer2.b.h"), trackSelectorProvider.get());
                result = new ReflectivePlayer(methodInvoker.invoke());
            } catch (Exception ignored) {
                // Player can't be created, null is returned
            }
        }

        return result;
    }

    private static boolean isAvailable() {
        return Reflection.isClassAvailable("com.google.android.exoplayer2.f");
    }
}
