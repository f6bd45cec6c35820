/*
 * Stand-in for the BribeTra SDK's MissingSettingsException, missing from the first commit: a network
 * for which the ad server sent no settings.
 */
package com.bribetra.sdk.exception.config;

public class MissingSettingsException extends InvalidSettingsException {

    public MissingSettingsException(String networkName) {
        super("Missing settings for " + networkName);
    }
}
