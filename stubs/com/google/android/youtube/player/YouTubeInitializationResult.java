/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could
 * not be set up.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * The only value here; the real enum has many more.
     */
    SERVICE_MISSING
}
