/*
 * Stand-in for the Belbelix ad SDK's GetServerAdCommand, missing from the first commit: load an ad
 * from the ad server with the given request data.
 */
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

public class GetServerAdCommand extends MediationCommand {

    private final String requestData;

    public GetServerAdCommand(String adNetworkId, String mediationToken, String requestData) {
        super(adNetworkId, mediationToken);
        this.requestData = requestData;
    }

    public String getRequestData() {
        return requestData;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends MediationAdapter> T buildMediationAdapter(MediationAdapterFactory factory)
            throws InvalidConfigurationException {
        return (T) factory.build(this);
    }
}
