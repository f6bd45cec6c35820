/*
 * Stand-in for the Belbelix ad SDK's InvalidConfigurationException, missing from the first commit:
 * an adapter that cannot be built from what the server sent.
 */
package com.belbelix.sdk.mediation;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
