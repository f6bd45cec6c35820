/*
 * Stand-in for the Belbelix ad SDK's VideoMediationAdapterBuilder, missing from the first commit:
 * what a network integration names (MediationConfig.getVideoAdapterBuilder) to build its video
 * adapters. No network integration is bundled here.
 */
package com.belbelix.sdk.video.mediation;

import android.app.Activity;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

public interface VideoMediationAdapterBuilder {

    VideoMediationAdapter build(Activity activity, MediationConfig config, AdRequestData adRequestData,
            boolean closeButtonEnabled, VideoMediationListener listener, MediationLogger logger)
            throws InvalidConfigurationException;
}
