/*
 * Stand-in for the Belbelix ad SDK's Latency, missing from the first commit: how long an adapter took
 * to fetch its resources from the CDN.
 */
package com.belbelix.sdk.mediation;

import android.os.SystemClock;

public class Latency {

    public final long cdnMillis;

    private Latency(long cdnMillis) {
        this.cdnMillis = cdnMillis;
    }

    public static class Builder {

        private long cdnStart;
        private long cdnMillis;

        public void startCdnMeasure() {
            cdnStart = SystemClock.elapsedRealtime();
        }

        public void stopCdnMeasure() {
            cdnMillis = SystemClock.elapsedRealtime() - cdnStart;
        }

        public Latency build() {
            return new Latency(cdnMillis);
        }
    }
}
