/*
 * Holds per-placement AdMob settings, reading the required ad unit id "aui" that
 * AdMobNativeAdapter.loadAd passes to AdLoader. If that key is missing, the constructor throws an
 * InvalidSettingsException tagged "AdMob".
 */
package com.bribetra.sdk.mediation.admob;

import com.bribetra.sdk.exception.config.InvalidSettingsException;
import com.bribetra.sdk.mediation.MediationSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdMobUnitConfig extends MediationSettings {

    public String adUnitId;

    public AdMobUnitConfig(JSONObject jsonObject) throws InvalidSettingsException {
        super(jsonObject);
        try {
            this.adUnitId = jsonObject.getString("aui");
        } catch (JSONException e) {
            throw new InvalidSettingsException("AdMob", e);
        }
    }

    @Override
    protected final String getNetworkName() {
        return "AdMob";
    }
}
