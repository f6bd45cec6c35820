/*
 * Stand-in for Google Mobile Ads' AdRequest: the targeting of one ad request. The stand-in never
 * sends a request (see MobileAds), so the values are only held.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final int gender;
    private final Date birthday;
    private final Map<Class<?>, Bundle> networkExtras;
    private final boolean designedForFamilies;
    private final boolean childDirected;

    /**
     * Unlike the real AdRequest, this one has no getters, so the gender, birthday and network
     * extras set on the builder can't be read back.
     */
    private AdRequest(Builder builder) {
        this.gender = builder.gender;
        this.birthday = builder.birthday;
        this.networkExtras = new HashMap<>(builder.networkExtras);
        this.designedForFamilies = builder.designedForFamilies;
        this.childDirected = builder.childDirected;
    }

    public static final class Builder {

        private int gender = GENDER_UNKNOWN;
        private Date birthday;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private boolean designedForFamilies;
        private boolean childDirected;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
            this.designedForFamilies = designedForFamilies;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
