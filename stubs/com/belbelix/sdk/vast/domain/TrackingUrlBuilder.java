/*
 * Stand-in for the Belbelix ad SDK's TrackingUrlBuilder, missing from the first commit: fills the VAST
 * macros of a tracking URL: [CONTENTPLAYHEAD] (HH:MM:SS.mmm), [ASSETURI] and [ERRORCODE].
 */
package com.belbelix.sdk.vast.domain;

import android.net.Uri;

import java.util.Locale;

public class TrackingUrlBuilder {

    private final String url;
    private Long time;
    private String mediaUrl;
    private Integer errorCode;

    private TrackingUrlBuilder(String url) {
        this.url = url;
    }

    public static TrackingUrlBuilder from(String url) {
        return new TrackingUrlBuilder(url);
    }

    public TrackingUrlBuilder setTime(Long time) {
        this.time = time;
        return this;
    }

    public TrackingUrlBuilder setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
        return this;
    }

    public TrackingUrlBuilder setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String build() {
        String result = url;
        if (time != null) {
            long ms = time;
            result = result.replace("[CONTENTPLAYHEAD]", String.format(Locale.US, "%02d:%02d:%02d.%03d",
                    ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000));
        }
        if (mediaUrl != null) {
            result = result.replace("[ASSETURI]", Uri.encode(mediaUrl));
        }
        if (errorCode != null) {
            result = result.replace("[ERRORCODE]", String.valueOf(errorCode));
        }
        return result;
    }
}
