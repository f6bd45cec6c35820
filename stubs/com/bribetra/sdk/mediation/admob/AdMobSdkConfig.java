/*
 * Stand-in for the BribeTra SDK's AdMob network configuration, missing from the first commit: the
 * source of AdMobNativeAdapter's ads and the builder of its requests.
 */
package com.bribetra.sdk.mediation.admob;

import com.bribetra.sdk.mediation.MediationSource;

public class AdMobSdkConfig implements MediationSource {

    private final AdMobRequestBuilder requestBuilder;

    public AdMobSdkConfig(AdMobParams params) {
        this.requestBuilder = new AdMobRequestBuilder(params);
    }

    @Override
    public String getName() {
        return "AdMob";
    }

    public AdMobRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }
}
