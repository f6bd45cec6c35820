/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer. The player lives in the YouTube
 * app's player service, which does not exist here, so no player is ever handed out.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void addFullscreenControlFlag(int controlFlag);

    void loadVideo(String videoId);

    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
