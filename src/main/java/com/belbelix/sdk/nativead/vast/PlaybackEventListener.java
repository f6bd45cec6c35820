/*
 * Callbacks that the inline player view implements so FullscreenActivity can pass playback events
 * back to it.
 */
package com.belbelix.sdk.nativead.vast;

interface PlaybackEventListener {

    void onClick();

    void onCompleted();

    void onError();

    void onStarted();
}
