/*
 * Stand-in for the Belbelix ad SDK's TrackingEvent2, missing from the first commit: one tracking URL
 * of a VAST ad, of an event type (the codes EventTracker uses), fired once playback reaches its
 * offset (-1: at once).
 */
package com.belbelix.sdk.vast.domain;

public class TrackingEvent2 {

    public final String url;
    public final int type;
    public final long offsetMillis;
    public boolean tracked;

    public TrackingEvent2(String url, int type, long offsetMillis) {
        this.url = url;
        this.type = type;
        this.offsetMillis = offsetMillis;
    }

    public boolean isTracked() {
        return tracked;
    }

    /**
     * Whether playback at position start (of a video end long) has reached the offset.
     */
    public boolean isReached(long end, long start) {
        return offsetMillis < 0 || start >= offsetMillis;
    }
}
