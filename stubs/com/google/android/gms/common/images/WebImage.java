/*
 * Stand-in for Google Play services' WebImage: an image given by its URL.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    /**
     * There is no getUrl here, unlike the real class.
     */
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
