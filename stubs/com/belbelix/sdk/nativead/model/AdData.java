/*
 * Stand-in for the Belbelix ad SDK's AdData, missing from the first commit: a native ad's data from
 * the server (coreAdData), its VAST tag and, once fetched, its VAST model. Copies are changed through
 * newBuilder().
 */
package com.belbelix.sdk.nativead.model;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

public class AdData {

    public final NativeAdData.AdData coreAdData;
    public final VastTag vastTag;
    private final VastData vastData;

    private AdData(NativeAdData.AdData coreAdData, VastTag vastTag, VastData vastData) {
        this.coreAdData = coreAdData;
        this.vastTag = vastTag;
        this.vastData = vastData;
    }

    public VastModel getVastModel() {
        return vastData == null ? null : vastData.vastModel;
    }

    public VastMediaModel getMediaModel() {
        VastModel model = getVastModel();
        return model == null ? null : model.mediaModel;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Where the ad's VAST document is fetched from.
     */
    public static class VastTag {

        public final String url;

        public VastTag(String url) {
            this.url = url;
        }
    }

    public static class VastData {

        public final VastModel vastModel;

        private VastData(VastModel vastModel) {
            this.vastModel = vastModel;
        }

        public static class Builder {

            private VastModel vastModel;

            private Builder(VastData data) {
                this.vastModel = data == null ? null : data.vastModel;
            }

            public Builder setVastModel(VastModel.Setter<VastModel.Builder> setter) {
                if (vastModel != null) {
                    vastModel = setter.set(vastModel.newBuilder()).build();
                }
                return this;
            }

            public VastData build() {
                return new VastData(vastModel);
            }
        }
    }

    public static class Builder {

        private final NativeAdData.AdData coreAdData;
        private VastTag vastTag;
        private VastData vastData;

        public Builder(NativeAdData.AdData coreAdData) {
            this.coreAdData = coreAdData;
        }

        private Builder(AdData data) {
            this.coreAdData = data.coreAdData;
            this.vastTag = data.vastTag;
            this.vastData = data.vastData;
        }

        public Builder setVastData(NativeAdData.Setter<VastData.Builder> setter) {
            vastData = setter.set(new VastData.Builder(vastData)).build();
            return this;
        }

        public AdData build() {
            return new AdData(coreAdData, vastTag, vastData);
        }
    }
}
