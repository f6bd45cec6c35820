/*
 * Stand-in for the BribeTra SDK's MediationSettings, missing from the first commit: a network's ad
 * unit settings as the ad server sends them (JSON); subclasses read their fields.
 */
package com.bribetra.sdk.mediation;

import org.json.JSONObject;

public abstract class MediationSettings {

    protected final JSONObject json;

    protected MediationSettings(JSONObject json) {
        this.json = json;
    }

    protected abstract String getNetworkName();
}
