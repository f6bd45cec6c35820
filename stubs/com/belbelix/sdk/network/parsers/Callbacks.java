/*
 * Stand-in for the Belbelix ad SDK's Callbacks, missing from the first commit: the click and
 * impression URLs the ad server gives with an ad.
 */
package com.belbelix.sdk.network.parsers;

import java.util.List;

public class Callbacks {

    public final List<String> clickUrls;
    public final List<String> impressionUrls;

    public Callbacks(List<String> clickUrls, List<String> impressionUrls) {
        this.clickUrls = clickUrls;
        this.impressionUrls = impressionUrls;
    }
}
