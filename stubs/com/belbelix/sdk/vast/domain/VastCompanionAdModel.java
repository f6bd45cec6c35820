/*
 * Stand-in for the Belbelix ad SDK's VastCompanionAdModel, missing from the first commit: the
 * companion ad of a VAST ad (its resource: a URL or HTML, and its click-through URL).
 */
package com.belbelix.sdk.vast.domain;

public class VastCompanionAdModel {

    public final String resource;
    public final String clickThroughUrl;

    public VastCompanionAdModel(String resource, String clickThroughUrl) {
        this.resource = resource;
        this.clickThroughUrl = clickThroughUrl;
    }
}
