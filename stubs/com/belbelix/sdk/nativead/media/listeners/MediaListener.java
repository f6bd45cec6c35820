/*
 * Stand-in for the Belbelix ad SDK's MediaListener, missing from the first commit: the video of a
 * native ad started or ended.
 */
package com.belbelix.sdk.nativead.media.listeners;

public interface MediaListener {

    void onVideoStarted();

    void onVideoCompleted();
}
