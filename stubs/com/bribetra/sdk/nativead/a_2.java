/*
 * Stand-in for the BribeTra SDK's native-ad binding (class name a_2 as the app imports it): the
 * layout of a native-ad row and the ids of its title, call-to-action, description, rating, icon and
 * cover views. No native ad is ever filled, so the binding is only held, never inflated.
 */
package com.bribetra.sdk.nativead;

public class a_2 {

    private final int layoutResId;
    private final int titleViewId;
    private final int callToActionViewId;
    private final int descriptionViewId;
    private final int ratingViewId;
    private final int iconViewId;
    private final int coverViewId;

    private a_2(Builder builder) {
        this.layoutResId = builder.layoutResId;
        this.titleViewId = builder.titleViewId;
        this.callToActionViewId = builder.callToActionViewId;
        this.descriptionViewId = builder.descriptionViewId;
        this.ratingViewId = builder.ratingViewId;
        this.iconViewId = builder.iconViewId;
        this.coverViewId = builder.coverViewId;
    }

    public static class Builder {

        private final int layoutResId;
        private int titleViewId;
        private int callToActionViewId;
        private int descriptionViewId;
        private int ratingViewId;
        private int iconViewId;
        private int coverViewId;

        public Builder(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public Builder setTitleViewId(int titleViewId) {
            this.titleViewId = titleViewId;
            return this;
        }

        public Builder setCallToActionViewId(int callToActionViewId) {
            this.callToActionViewId = callToActionViewId;
            return this;
        }

        public Builder setDescriptionViewId(int descriptionViewId) {
            this.descriptionViewId = descriptionViewId;
            return this;
        }

        public Builder setRatingViewId(int ratingViewId) {
            this.ratingViewId = ratingViewId;
            return this;
        }

        public Builder setIconViewId(int iconViewId) {
            this.iconViewId = iconViewId;
            return this;
        }

        public Builder setCoverViewId(int coverViewId) {
            this.coverViewId = coverViewId;
            return this;
        }

        public a_2 build() {
            return new a_2(this);
        }
    }
}
