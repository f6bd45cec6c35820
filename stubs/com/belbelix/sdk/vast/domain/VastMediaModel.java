/*
 * Stand-in for the Belbelix ad SDK's VastMediaModel, missing from the first commit: the video of a
 * VAST ad (its URL, cache status, expected length and click-through URL).
 */
package com.belbelix.sdk.vast.domain;

public class VastMediaModel {

    public final String mediaUrl;
    public final CacheStatus cacheStatus;
    public final long expectedDurationMillis;
    public final String videoClickThroughUrl;

    public VastMediaModel(String mediaUrl, CacheStatus cacheStatus, long expectedDurationMillis,
            String videoClickThroughUrl) {
        this.mediaUrl = mediaUrl;
        this.cacheStatus = cacheStatus;
        this.expectedDurationMillis = expectedDurationMillis;
        this.videoClickThroughUrl = videoClickThroughUrl;
    }

    /**
     * Whether the video is still being cached, so its end must be waited for.
     */
    public boolean isVastEventSubscriberRequired() {
        return cacheStatus != null && cacheStatus.status == CacheStatus.Status.IS_LOADING;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {

        private final VastMediaModel model;
        private CacheStatus cacheStatus;

        private Builder(VastMediaModel model) {
            this.model = model;
            this.cacheStatus = model.cacheStatus;
        }

        public Builder setCacheStatus(CacheStatus cacheStatus) {
            this.cacheStatus = cacheStatus;
            return this;
        }

        public VastMediaModel build() {
            return new VastMediaModel(model.mediaUrl, cacheStatus, model.expectedDurationMillis,
                    model.videoClickThroughUrl);
        }
    }
}
