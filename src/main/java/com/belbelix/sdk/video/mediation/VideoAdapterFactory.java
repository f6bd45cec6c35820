/*
 * Builds video mediation adapters for ad networks whose integration classes may or may not be on
 * the classpath. When the class loads, the static block tries to create a MediationConfig for each
 * of five fixed class names and registers each one that succeeds with MediationAdapterRegistry.
 * getAvailableNetworks reports the names of the registered configs that say they are available.
 * createAdapter looks a provider up in the registry, creates the builder class its config names
 * and delegates construction to that builder.
 */
package com.belbelix.sdk.video.mediation;

import android.app.Activity;
import android.text.TextUtils;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterRegistry;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Mediation video adapter factory.
 */
public final class VideoAdapterFactory {

    private static final List<String> adapterClassNames = Collections.unmodifiableList(Arrays.asList(
            "com.belbelix.sdk.mediation.adcolony.AdColonyMediation",
            "com.belbelix.sdk.mediation.baidu.BaiduMediation",
            "com.belbelix.sdk.mediation.nativex.NativeXMediation",
            "com.belbelix.sdk.mediation.unityads.UnityAdsMediation",
            "com.belbelix.sdk.mediation.vungle.VungleMediation"
    ));

    /**
     * Filled once by the static block and holds only configs whose creation succeeded.
     */
    private static final Set<MediationConfig> activeConfigs = new HashSet<>(5);

    static {
        for (String adapterClassName : adapterClassNames) {
            final MediationConfig config;
            try {
                config = MediationAdapterRegistry.create(adapterClassName, MediationConfig.class);
            } catch (Exception ignore) {
                // Any exception skips that network, so it appears neither in activeConfigs nor in
                // the registry.
                continue;
            }
            activeConfigs.add(config);
            MediationAdapterRegistry.add(config);
        }
    }

    public static Set<String> getAvailableNetworks() {
        final Set<String> result = new HashSet<>(activeConfigs.size());
        for (final MediationConfig config : activeConfigs) {
            // A network whose config is present but reports itself unavailable is left out of the
            // result.
            if (config != null && config.available()) {
                result.add(config.name());
            }
        }

        // Callers get a read-only snapshot built at call time.
        return Collections.unmodifiableSet(result);
    }

    public static VideoMediationAdapter createAdapter(
            String provider,
            Activity activity,
            AdRequestData adRequestData,
            boolean closeButtonEnabled,
            VideoMediationListener listener,
            MediationLogger logger) throws InvalidConfigurationException {

        final MediationConfig config = MediationAdapterRegistry.get(provider);
        final String adapterBuiderClassName = config.getVideoAdapterBuilder();

        // An unavailable network and a config with no video builder class both fail with the same
        // message.
        if (!config.available() || TextUtils.isEmpty(adapterBuiderClassName)) {
            throw new InvalidConfigurationException("[VideoAd] not supported on [" + provider + "]");
        }

        final VideoMediationAdapterBuilder builder;
        try {
            builder = MediationAdapterRegistry.create(adapterBuiderClassName, VideoMediationAdapterBuilder.class);
        } catch (Exception e) {
            // Any creation failure is turned into InvalidConfigurationException, so callers handle
            // a single exception type.
            throw new InvalidConfigurationException("[VideoAd] not supported on [" + provider + "]");
        }

        return builder.build(activity, config, adRequestData, closeButtonEnabled, listener, logger);
    }
}
