/*
 * Stand-in for the Belbelix ad SDK's InFeedAdPoolSettings, missing from the first commit: how long
 * in-feed ads are kept and how many, as the ad server's handshake gives them.
 */
package com.belbelix.sdk.base;

public class InFeedAdPoolSettings {

    public final long adUnitTtlMillis;
    public final int capacity;

    public InFeedAdPoolSettings(long adUnitTtlMillis, int capacity) {
        this.adUnitTtlMillis = adUnitTtlMillis;
        this.capacity = capacity;
    }
}
