/*
 * Stand-in for the Belbelix ad SDK's NativeAdData, missing from the first commit: a native ad as the
 * ad server sends it (its assets and destination URL).
 */
package com.belbelix.sdk.nativeassets.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

public class NativeAdData {

    public final AdData adData;
    public final String destinationUrl;

    public NativeAdData(AdData adData, String destinationUrl) {
        this.adData = adData;
        this.destinationUrl = destinationUrl;
    }

    /**
     * Opens the ad's destination in the browser.
     */
    public void openDestinationUrl(Context context) {
        if (!TextUtils.isEmpty(destinationUrl)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destinationUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
                // no browser
            }
        }
    }

    /**
     * The assets of the ad; image.drawable is filled once NativeAdResourceLoader loaded it.
     */
    public static class AdData {

        public Image image;
    }

    public static class Image {

        public final String url;
        public Drawable drawable;

        public Image(String url) {
            this.url = url;
        }
    }

    /**
     * Changes one part of a copy through its builder.
     */
    public interface Setter<B> {

        B set(B builder);
    }
}
