/*
 * Stand-in for the Belbelix ad SDK's VideoCacheListener, missing from the first commit: the video of
 * a native ad was cached, or caching failed (each with the ad's data, carrying the cache status).
 */
package com.belbelix.sdk.nativead.media.listeners;

import com.belbelix.sdk.nativead.model.AdData;

public interface VideoCacheListener {

    void onVideoCached(AdData data);

    void onVideoCacheFailed(AdData data);
}
