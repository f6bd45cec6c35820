/*
 * Stand-in for the Belbelix ad SDK's ShowAdCommand, missing from the first commit: show an ad the
 * server already sent (VAST for video, native data for native ads), with its event URLs.
 */
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;

public class ShowAdCommand extends MediationCommand {

    private final String vast;
    private final NativeAdData nativeData;
    private final Callbacks callbacks;

    public ShowAdCommand(String adNetworkId, String mediationToken, String vast,
            NativeAdData nativeData, Callbacks callbacks) {
        super(adNetworkId, mediationToken);
        this.vast = vast;
        this.nativeData = nativeData;
        this.callbacks = callbacks;
    }

    public String getVast() {
        return vast;
    }

    public NativeAdData getNativeData() {
        return nativeData;
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends MediationAdapter> T buildMediationAdapter(MediationAdapterFactory factory)
            throws InvalidConfigurationException {
        return (T) factory.build(this);
    }
}
