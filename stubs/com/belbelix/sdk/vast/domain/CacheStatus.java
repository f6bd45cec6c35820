/*
 * Stand-in for the Belbelix ad SDK's CacheStatus, missing from the first commit: whether a VAST video
 * is streamed, cached (with its local path), still caching, or failed.
 */
package com.belbelix.sdk.vast.domain;

public class CacheStatus {

    public enum Status {
        STREAMING, LOADED, IS_LOADING, ERROR
    }

    public final Status status;
    public final String url;

    public CacheStatus(Status status) {
        this(status, null);
    }

    public CacheStatus(Status status, String url) {
        this.status = status;
        this.url = url;
    }
}
