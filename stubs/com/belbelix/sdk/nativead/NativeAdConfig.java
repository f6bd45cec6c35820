/*
 * Stand-in for the Belbelix ad SDK's NativeAdConfig, missing from the first commit: the publisher's
 * options for native ads, handed to StreamAdSource (which loads none here).
 */
package com.belbelix.sdk.nativead;

public class NativeAdConfig {

    private NativeAdConfig() {
    }

    public static class Builder {

        public NativeAdConfig build() {
            return new NativeAdConfig();
        }
    }
}
