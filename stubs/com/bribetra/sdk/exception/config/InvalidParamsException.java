/*
 * Stand-in for the BribeTra SDK's InvalidParamsException, missing from the first commit: a network's
 * parameters from the ad server that cannot be read.
 */
package com.bribetra.sdk.exception.config;

import org.json.JSONException;

public class InvalidParamsException extends Exception {

    public InvalidParamsException(String networkName, JSONException cause) {
        super("Invalid parameters for " + networkName, cause);
    }
}
