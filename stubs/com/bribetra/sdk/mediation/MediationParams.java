/*
 * Stand-in for the BribeTra SDK's MediationParams, missing from the first commit: a network's
 * parameters as the ad server sends them (JSON); subclasses read their fields.
 */
package com.bribetra.sdk.mediation;

import org.json.JSONObject;

public abstract class MediationParams {

    protected final JSONObject json;

    protected MediationParams(JSONObject json) {
        this.json = json;
    }

    protected abstract String networkName();
}
