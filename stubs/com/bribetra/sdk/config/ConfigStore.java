/*
 * Stand-in for the BribeTra SDK's ConfigStore, missing from the first commit: the settings the ad
 * server sends. There is no ad server here, so the native settings ask for no ads (pool size 0, no
 * positions).
 */
package com.bribetra.sdk.config;

import com.bribetra.sdk.model.settings.NativeSettings;

public class ConfigStore {

    private static final ConfigStore INSTANCE = new ConfigStore();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public NativeSettings getNativeSettings(boolean useCache, boolean useDefaults) {
        return new NativeSettings();
    }
}
