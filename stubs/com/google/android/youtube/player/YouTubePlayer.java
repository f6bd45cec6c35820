/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer: the player a YouTubePlayerView
 * hands out once it is set up (see YouTubePlayerView for how it plays here).
 */
package com.google.android.youtube.player;

/**
 * Far fewer methods than the real interface, which also has play, pause and cueVideo.
 */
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
