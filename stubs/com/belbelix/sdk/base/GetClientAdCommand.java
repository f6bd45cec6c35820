/*
 * Stand-in for the Belbelix ad SDK's GetClientAdCommand, missing from the first commit: load an ad
 * from a network's own SDK, with the network's settings.
 */
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;

import java.util.Map;

public class GetClientAdCommand extends MediationCommand {

    private final Map<String, String> adNetworkSettings;

    public GetClientAdCommand(String adNetworkId, String mediationToken, Map<String, String> adNetworkSettings) {
        super(adNetworkId, mediationToken);
        this.adNetworkSettings = adNetworkSettings;
    }

    public Map<String, String> getAdNetworkSettings() {
        return adNetworkSettings;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends MediationAdapter> T buildMediationAdapter(MediationAdapterFactory factory)
            throws InvalidConfigurationException {
        return (T) factory.build(this);
    }
}
