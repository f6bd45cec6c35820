/*
 * Stand-in for the Belbelix ad SDK's VastIconModel, missing from the first commit: the icon of a VAST
 * ad (resource, click-through URL, size in dp, and the playback offset in ms it appears at).
 */
package com.belbelix.sdk.vast.domain;

public class VastIconModel {

    public final String resource;
    public final String clickThroughUrl;
    public final int width;
    public final int height;
    public final long offset;

    public VastIconModel(String resource, String clickThroughUrl, int width, int height, long offset) {
        this.resource = resource;
        this.clickThroughUrl = clickThroughUrl;
        this.width = width;
        this.height = height;
        this.offset = offset;
    }
}
