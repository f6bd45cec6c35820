/*
 * Stand-in for the Belbelix ad SDK's NativeMediationAdapter, missing from the first commit: a network
 * adapter for native ads, which renders its ad into a NativeAdView.
 */
package com.belbelix.sdk.nativead.mediation;

import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;

public interface NativeMediationAdapter extends MediationAdapter {

    void renderAdView(NativeAdView view, VisibilityChecker checker, ImpressionOptions options);

    void clear();

    int getUniqueId();

    void onClose();
}
