/*
 * Stand-in for Fabric's CommonUtils, missing from the first commit: the stream and logging helpers
 * that h uses.
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {

    private static final String TAG = "Fabric";

    private CommonUtils() {
    }

    public static void copyStream(InputStream is, OutputStream os, byte[] buffer) throws IOException {
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }

    /**
     * Closes the stream; a failure is logged with the message, never thrown. A null stream is skipped.
     */
    public static void closeOrLog(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, message, e);
            }
        }
    }

    /**
     * Logs the message at debug level.
     */
    public static void logControlled(Context context, String message) {
        Log.d(TAG, message);
    }
}
