/*
 * Stand-in for the Belbelix ad SDK's AdRequestData, missing from the first commit: what a network
 * adapter is asked for (user profile, size, location, the network's settings).
 */
package com.belbelix.sdk.mediation;

import android.location.Location;

import java.util.Map;

public class AdRequestData {

    public final Map<String, String> userProfile;
    public final BannerSize bannerSize;
    public final Location location;
    public final Map<String, String> serverParameters;

    private AdRequestData(Builder builder) {
        this.userProfile = builder.userProfile;
        this.bannerSize = builder.bannerSize;
        this.location = builder.location;
        this.serverParameters = builder.serverParameters;
    }

    public static class Builder {

        private Map<String, String> userProfile;
        private BannerSize bannerSize;
        private Location location;
        private Map<String, String> serverParameters;

        public Builder setUserProfile(Map<String, String> userProfile) {
            this.userProfile = userProfile;
            return this;
        }

        public Builder setBannerSize(BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setServerParameters(Map<String, String> serverParameters) {
            this.serverParameters = serverParameters;
            return this;
        }

        public AdRequestData build() {
            return new AdRequestData(this);
        }
    }
}
