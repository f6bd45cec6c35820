/*
 * Stand-in for the BribeTra SDK's NativeAdBinding, missing from the first commit: the layout of a
 * native-ad row and the ids of its views (0 for a view the layout does not have).
 */
package com.bribetra.sdk.nativead;

public class NativeAdBinding {

    private final int layoutResId;
    private final int titleViewId;
    private final int callToActionViewId;
    private final int descriptionViewId;
    private final int ratingViewId;
    private final int iconViewId;
    private final int coverViewId;
    private final int mediaViewId;
    private final int adChoicesViewId;

    public NativeAdBinding(int layoutResId, int titleViewId, int callToActionViewId,
            int descriptionViewId, int ratingViewId, int iconViewId, int coverViewId,
            int mediaViewId, int adChoicesViewId) {
        this.layoutResId = layoutResId;
        this.titleViewId = titleViewId;
        this.callToActionViewId = callToActionViewId;
        this.descriptionViewId = descriptionViewId;
        this.ratingViewId = ratingViewId;
        this.iconViewId = iconViewId;
        this.coverViewId = coverViewId;
        this.mediaViewId = mediaViewId;
        this.adChoicesViewId = adChoicesViewId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int getTitleViewId() {
        return titleViewId;
    }

    public int getCallToActionViewId() {
        return callToActionViewId;
    }

    public int getDescriptionViewId() {
        return descriptionViewId;
    }

    public int getRatingViewId() {
        return ratingViewId;
    }

    public int getIconViewId() {
        return iconViewId;
    }

    public int getCoverViewId() {
        return coverViewId;
    }

    public int getMediaViewId() {
        return mediaViewId;
    }

    public int getAdChoicesViewId() {
        return adChoicesViewId;
    }
}
