/*
 * Stand-in for the Belbelix ad SDK's MediationAdapterRegistry, missing from the first commit: the
 * network integrations found in the app, by name. None is bundled here, so none is registered.
 */
package com.belbelix.sdk.mediation;

import java.util.HashMap;
import java.util.Map;

public class MediationAdapterRegistry {

    private static final Map<String, MediationConfig> CONFIGS = new HashMap<>();

    private MediationAdapterRegistry() {
    }

    /**
     * Creates an instance of the named class, which must be of the given type.
     */
    public static <T> T create(String className, Class<T> type) throws ReflectiveOperationException {
        return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
    }

    public static synchronized void add(MediationConfig config) {
        CONFIGS.put(config.name(), config);
    }

    public static synchronized MediationConfig get(String name) throws InvalidConfigurationException {
        MediationConfig config = CONFIGS.get(name);
        if (config == null) {
            throw new InvalidConfigurationException("No network [" + name + "] in the app");
        }
        return config;
    }
}
