/*
 * Stand-in for the Belbelix ad SDK's VideoReportApiRequest, missing from the first commit: tells the
 * ad server that a video ad was watched to the end. There is no ad server here, so post sends nothing.
 */
package com.belbelix.sdk.network;

import android.content.Context;

import com.belbelix.sdk.consts.AdType;

import java.util.Set;

public class VideoReportApiRequest {

    private String adUnitId;
    private Set<String> availableAdapters;
    private AdType bannerType;
    private String adNetworkId;
    private String mediationToken;

    public VideoReportApiRequest withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public VideoReportApiRequest withAvailableAdapters(Set<String> availableAdapters) {
        this.availableAdapters = availableAdapters;
        return this;
    }

    public VideoReportApiRequest withBannerType(AdType bannerType) {
        this.bannerType = bannerType;
        return this;
    }

    public VideoReportApiRequest withAdNetworkId(String adNetworkId) {
        this.adNetworkId = adNetworkId;
        return this;
    }

    public VideoReportApiRequest withMediationToken(String mediationToken) {
        this.mediationToken = mediationToken;
        return this;
    }

    public void post(Context context) {
    }
}
