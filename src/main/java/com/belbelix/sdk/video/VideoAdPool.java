package com.belbelix.sdk.video;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.belbelix.sdk.video.listeners.VideoAdCallback;

/**
 * A pool of {@link VideoAd} objects.
 * <br />
 * <br />
 * Ads can be loaded by calling {@link #load(Activity, String, boolean, VideoAdCallback)}
 * method. That method will return a {@link VideoAd} object where its state will
 * change internally depending on ad fetching outcome.
 * A user of {@link VideoAd} can control its ad delivery state
 * by overriding appropriate methods of {@link VideoAdCallback} like
 * {@link VideoAdCallback#onAdLoaded(VideoAd)} and
 * {@link VideoAdCallback#onAdFailed(VideoAd, com.belbelix.sdk.mediation.ResponseStatus)}.
 * <br />
 * <br />
 * A returned object {@link VideoAd} can be used to
 * show the loaded ad at a desired moment.
 */
public class VideoAdPool {

    /**
     * One source is shared by every load call in the process, so ads are reused per ad unit across
     * calls.
     */
    private static final VideoAdSource adSource = new VideoAdSource(VideoAdCache.getDefault());

    /**
     * Does a load request for a video ad.
     * When the desired {@link VideoAd} is ready, {@link VideoAd#showAd()} can be used to
     * display the ad.
     *
     * @param activity activity for displaying ads
     * @param adUnitId the ad unit identifier
     * @param closeButtonEnabled whether close button is shown to user, or not
     * @param callback the callback object
     * @return the ad object
     */
    @NonNull
    public static VideoAd load(@NonNull Activity activity,
            @NonNull String adUnitId,
            boolean closeButtonEnabled,
            @NonNull VideoAdCallback callback) {

        // A reused ad is reloaded as well, so every call to load starts a new fetch.
        VideoAd videoAd = getOrCreate(activity, adUnitId, closeButtonEnabled, callback);
        videoAd.reloadAd();
        return videoAd;
    }

    private static VideoAd getOrCreate(@NonNull Activity activity,
            @NonNull String adUnitId,
            boolean closeButtonEnabled,
            @NonNull VideoAdCallback callback) {

        // The lookup is keyed by ad unit and checked against this activity and close-button flag.
        // A null result means a new ad is built.
        VideoAd videoAd = (VideoAd) adSource.get(adUnitId,
                new VideoAdValidator(activity, closeButtonEnabled));
        if (null == videoAd) {
            //no value, create the wrapper and the VideoAd
            VideoAd videoAdImpl = new VideoAdImpl(activity,
                    adUnitId,
                    closeButtonEnabled,
                    callback);
            // The wrapper, not the implementation, is stored so that destroying the activity
            // removes the entry.
            VideoAdWrapper videoAdWrapper = new VideoAdWrapper(videoAdImpl, adSource);
            adSource.addWrapper(videoAdWrapper);
            videoAd = videoAdWrapper;
        }
        // This also runs for a reused ad, so the most recent caller's callback receives all later
        // events.
        videoAd.setCallback(callback);
        return videoAd;
    }

    private VideoAdPool() {
    }
}
