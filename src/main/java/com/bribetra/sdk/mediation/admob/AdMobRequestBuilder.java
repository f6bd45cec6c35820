/*
 * Turns optional user targeting and the family and child-directed flags from AdMobParams into an
 * AdMob AdRequest. targeting is package-visible and may stay null, in which case no gender or
 * birthday is sent. Each buildRequest call starts from a fresh builder.
 */
package com.bribetra.sdk.mediation.admob;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public final class AdMobRequestBuilder {

    com.bribetra.sdk.data.Targeting targeting;
    private AdMobParams config;

    public AdMobRequestBuilder(AdMobParams config) {
        this.config = config;
    }

    public final AdRequest buildRequest() {
        AdRequest r;
        AdRequest.Builder b = new AdRequest.Builder();

        if (this.targeting != null) {
            // gender
            if (this.targeting.gender != null) {
                // Any gender other than FEMALE or MALE is still sent, as GENDER_UNKNOWN.
                int admobGender = AdRequest.GENDER_UNKNOWN;
                switch (this.targeting.gender) {
                    case FEMALE:
                        admobGender = AdRequest.GENDER_FEMALE;
                        break;
                    case MALE:
                        admobGender = AdRequest.GENDER_MALE;
                        break;
                    default:
                        break;
                }

                b.setGender(admobGender);
            }

            if (this.targeting.age != null) {
                // A birthday is only set when an age is present, and it is derived by the
                // targeting object.
                b.setBirthday(this.targeting.getBirthday());
            }
        }

        // These flags are Boolean objects that are unboxed here, so a null flag would throw; the
        // parsed params always fill both.
        if (this.config.designedForFamilies) {
            Bundle extras = new Bundle();
            extras.putBoolean("is_designed_for_families", true);
            // The family flag is sent twice: as an AdMob network extras bundle and as the
            // builder's own designed-for-families flag.
            b = b.addNetworkExtrasBundle(AdMobAdapter.class, extras).setIsDesignedForFamilies(true);
        }

        if (this.config.childDirected.booleanValue()) {
            b = b.tagForChildDirectedTreatment(true);
        }

        r = b.build();
        return r;
    }
}
