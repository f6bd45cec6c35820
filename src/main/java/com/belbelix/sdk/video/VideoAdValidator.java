/*
 * Decides whether a pooled VideoAd can be reused for a new load request: it must hold the very
 * same context instance and the same close-button setting. Each mismatch logs a warning and
 * rejects the ad.
 */
package com.belbelix.sdk.video;

import android.content.Context;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;

/**
 * Validator for {@link VideoAd} objects in {@link VideoAdSource}
 */
class VideoAdValidator implements AdSourceValidator<VideoAd> {

    private final Context context;
    private final boolean closeButtonEnabled;

    @Override
    public boolean isValid(final Ad ad) {
        return matchesConfig((VideoAd) ad);
    }

    public VideoAdValidator(final Context context, boolean closeButtonEnabled) {
        this.context = context;
        this.closeButtonEnabled = closeButtonEnabled;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean matchesConfig(VideoAd videoAd) {
        // This is an identity check, not equals, so an ad created for an earlier instance of the
        // same activity is rejected.
        if (videoAd.getContext() != context) {
            Logger.warn("Ad is already initialized for different activity. "
                    + "Possible memory leak may occur.");
            return false;
        }

        if (videoAd.isCloseButtonEnabled() != closeButtonEnabled) {
            Logger.warn(
                    "Ad is already initialized with CloseButtonEnabled: " + !closeButtonEnabled);
            return false;
        }
        return true;
    }
}
