/*
 * Stand-in for the BribeTra SDK's InvalidSettingsException, missing from the first commit: a
 * network's settings from the ad server that cannot be read.
 */
package com.bribetra.sdk.exception.config;

public class InvalidSettingsException extends Exception {

    public InvalidSettingsException(String networkName, Throwable cause) {
        super("Invalid settings for " + networkName, cause);
    }

    protected InvalidSettingsException(String message) {
        super(message);
    }
}
