/*
 * Stand-in for the Belbelix ad SDK's HandshakeCall, missing from the first commit: the ad server
 * request for an ad unit's in-feed settings. There is no ad server here, so it is never sent.
 */
package com.belbelix.sdk.network;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.Set;

public class HandshakeCall {

    public final String adUnitId;
    public final Set<String> networks;
    public final AdType adType;
    public final AdUnitStorage adUnitStorage;
    public final HttpClient httpClient;

    public HandshakeCall(String adUnitId, Set<String> networks, AdType adType,
            AdUnitStorage adUnitStorage, HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.networks = networks;
        this.adType = adType;
        this.adUnitStorage = adUnitStorage;
        this.httpClient = httpClient;
    }
}
