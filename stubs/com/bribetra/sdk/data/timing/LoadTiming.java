/*
 * Stand-in for the BribeTra SDK's LoadTiming, missing from the first commit: how long a native-ad
 * load took, handed to NativeAdapter.trackLoadTiming (which the AdMob adapter ignores).
 */
package com.bribetra.sdk.data.timing;

public class LoadTiming {
}
