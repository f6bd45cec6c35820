/*
 * Reads AdMob network parameters from JSON: the booleans "dff", "cdt" and "m" are required, while
 * "k" and "v" are optional. Any JSONException, such as a missing required key or a wrong type,
 * becomes an InvalidParamsException tagged with the network name.
 */
package com.bribetra.sdk.mediation.admob;

import com.bribetra.sdk.exception.config.InvalidParamsException;
import com.bribetra.sdk.mediation.MediationParams;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdMobParams extends MediationParams {

    public boolean mediated;
    public String apiKey;
    public Float value;
    public Boolean designedForFamilies;
    public Boolean childDirected;

    public AdMobParams(JSONObject jsonObject) throws InvalidParamsException {
        super(jsonObject);
        try {
            this.designedForFamilies = jsonObject.getBoolean("dff");
            this.childDirected = jsonObject.getBoolean("cdt");
            this.mediated = jsonObject.getBoolean("m");
            // An absent "k" or "v" leaves apiKey or value null, so readers must handle null.
            if (jsonObject.has("k")) {
                this.apiKey = jsonObject.getString("k");
            }
            if (jsonObject.has("v")) {
                // The double is narrowed to float, so precision beyond float is lost.
                this.value = (float) jsonObject.getDouble("v");
            }
        } catch (JSONException e) {
            throw new InvalidParamsException(networkName(), e);
        }
    }

    @Override
    protected final String networkName() {
        return "AdMob";
    }
}
