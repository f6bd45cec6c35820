/*
 * Stand-in for the Belbelix ad SDK's MediationConfig, missing from the first commit: one network
 * integration (its name, whether its SDK is present, the class that builds its video adapter).
 */
package com.belbelix.sdk.mediation;

public interface MediationConfig {

    boolean available();

    String name();

    String getVideoAdapterBuilder();
}
