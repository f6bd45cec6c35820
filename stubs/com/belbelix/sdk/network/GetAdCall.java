/*
 * Stand-in for the Belbelix ad SDK's GetAdCall, missing from the first commit: the ad server request
 * for one ad. There is no ad server here (see Loader), so it is never sent.
 */
package com.belbelix.sdk.network;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.Set;

public class GetAdCall {

    public final String adUnitId;
    public final Set<String> networks;
    public final AdType adType;
    public final BannerSize bannerSize;
    public final String mediationToken;
    public final String requestData;
    public final AdUnitStorage adUnitStorage;
    public final HttpClient httpClient;

    public GetAdCall(String adUnitId, Set<String> networks, AdType adType, BannerSize bannerSize,
            String mediationToken, String requestData, AdUnitStorage adUnitStorage, HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.networks = networks;
        this.adType = adType;
        this.bannerSize = bannerSize;
        this.mediationToken = mediationToken;
        this.requestData = requestData;
        this.adUnitStorage = adUnitStorage;
        this.httpClient = httpClient;
    }
}
