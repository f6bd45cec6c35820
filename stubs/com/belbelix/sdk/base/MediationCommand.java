/*
 * Stand-in for the Belbelix ad SDK's MediationCommand, missing from the first commit: what the ad
 * server tells the SDK to do for one request (load from a network, from the server, or show a given
 * ad). Each command builds its adapter through the factory's matching build method.
 */
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

public abstract class MediationCommand {

    private final String adNetworkId;
    private final String mediationToken;

    protected MediationCommand(String adNetworkId, String mediationToken) {
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
    }

    public String getAdNetworkId() {
        return adNetworkId;
    }

    public String getMediationToken() {
        return mediationToken;
    }

    public abstract <T extends MediationAdapter> T buildMediationAdapter(MediationAdapterFactory factory)
            throws InvalidConfigurationException;
}
