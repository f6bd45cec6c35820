/*
 * Stand-in for the Belbelix ad SDK's ErrorTypeSource, missing from the first commit: a player error
 * (MediaPlayer's or ExoPlayer's) as the SDK's raw error type, which VastPlayer turns into a VAST
 * error code.
 */
package com.belbelix.sdk.vast.player;

public interface ErrorTypeSource {

    int errorType();
}
