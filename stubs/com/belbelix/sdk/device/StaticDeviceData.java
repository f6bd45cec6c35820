/*
 * Stand-in for the Belbelix ad SDK's StaticDeviceData, missing from the first commit: facts about the
 * device that do not change, here the user agent of its web views.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.webkit.WebSettings;

public class StaticDeviceData {

    private static StaticDeviceData instance;

    private final String userAgent;

    private StaticDeviceData(Context context) {
        this.userAgent = WebSettings.getDefaultUserAgent(context);
    }

    public static synchronized StaticDeviceData getInstance(Context context) {
        if (instance == null) {
            instance = new StaticDeviceData(context.getApplicationContext());
        }
        return instance;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
