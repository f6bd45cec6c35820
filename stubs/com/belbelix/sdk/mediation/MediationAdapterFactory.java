/*
 * Stand-in for the Belbelix ad SDK's MediationAdapterFactory, missing from the first commit: builds
 * the adapter for each kind of mediation command (see base.MediationCommand).
 */
package com.belbelix.sdk.mediation;

import com.belbelix.sdk.base.GetClientAdCommand;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;

public abstract class MediationAdapterFactory {

    public abstract MediationAdapter build(GetClientAdCommand command) throws InvalidConfigurationException;

    public abstract MediationAdapter build(GetServerAdCommand command) throws InvalidConfigurationException;

    public abstract MediationAdapter build(ShowAdCommand command) throws InvalidConfigurationException;
}
