/*
 * Stand-in for the BribeTra SDK's AdMobLoadTracker, missing from the first commit: reports the end of
 * an AdMob native-ad load to the mediation listener. With the Google Mobile Ads stand-in every load
 * fails (no fill), so only onFailed is ever reached.
 */
package com.bribetra.sdk.mediation.admob;

import com.bribetra.sdk.mediation.MediationException;
import com.bribetra.sdk.mediation.MediationNativeListener;
import com.bribetra.sdk.mediation.nativead.NativeAdapter;

class AdMobLoadTracker {

    final NativeAdapter adapter;
    MediationNativeListener listener;

    AdMobLoadTracker(AdMobNativeAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The load failed with AdMob's error code.
     */
    void onFailed(int errorCode) {
        if (listener != null) {
            listener.onLoadFailed(new MediationException(adapter, MediationException.Reason.UNKNOWN,
                    new Exception("AdMob error " + errorCode)));
        }
    }

    /**
     * The load finished with ads in the adapter's list; no ad is ever loaded here.
     */
    void load() {
    }
}
