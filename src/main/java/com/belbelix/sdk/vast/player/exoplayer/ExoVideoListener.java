/*
 * Receives ExoPlayer video events through ReflectivePlayer's video listener proxy. It forwards
 * only size changes, as width and height, to the SDK's Player.Listener; first-frame and
 * tracks-disabled events are only logged.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.player.Player;
import com.belbelix.sdk.vast.util.VASTLog;

class ExoVideoListener implements ReflectivePlayer.VideoListener {

    @NonNull
    private final Player.Listener listener;

    ExoVideoListener(@NonNull Player.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onRenderedFirstFrame() {
        VASTLog.d("ExoPlayer", "[VideoListener#onRenderedFirstFrame] callback was called");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        VASTLog.d("ExoPlayer", "[VideoListener#onVideoSizeChanged] callback was called");
        // Rotation and pixel aspect ratio are dropped, so the listener sees the raw decoded
        // dimensions.
        listener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onVideoTracksDisabled() {
        VASTLog.d("ExoPlayer", "[VideoListener#onVideoTracksDisabled] callback was called");
    }

}
