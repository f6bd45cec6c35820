/*
 * Obtains a user agent string by reflectively calling a static getUserAgent method with a context
 * and an application name. Returns null when the class is absent or the call fails.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.Reflection;
import com.belbelix.sdk.vast.util.Reflection.MethodInvoker;

final class UserAgentHelper {

    @Nullable
    static String getUserAgent(@NonNull Context context, @NonNull String application) {
        String result = null;
        if (isAvailable()) {
            try {
                final MethodInvoker methodInvoker = new MethodInvoker(null, "getUserAgent")
                        .useStaticClass(Class.forName("com.google.android.exoplayer2.c.v"))
                        .addParam(Context.class, context)
                        .addParam(String.class, application);
                // The cast assumes a String result. Any other type throws ClassCastException,
                // which the catch below also turns into null.
                result = (String) methodInvoker.invoke();
            } catch (Exception ignored) {
                // User agent can't be obtained, null is returned
            }
        }
        return result;
    }

    private static boolean isAvailable() {
        return Reflection.isClassAvailable("com.google.android.exoplayer2.c.v");
    }
}
