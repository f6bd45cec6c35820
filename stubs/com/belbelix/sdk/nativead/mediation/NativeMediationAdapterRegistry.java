/*
 * Stand-in for the Belbelix ad SDK's NativeMediationAdapterRegistry, missing from the first commit:
 * the native-ad network integrations found in the app. None is bundled here.
 */
package com.belbelix.sdk.nativead.mediation;

import java.util.Collections;
import java.util.Set;

public class NativeMediationAdapterRegistry {

    private NativeMediationAdapterRegistry() {
    }

    public static Set<String> getAvailableAdapters() {
        return Collections.emptySet();
    }
}
