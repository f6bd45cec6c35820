/*
 * Translates ExoPlayer player events, received through a reflective proxy, into the SDK's
 * Player.Listener calls. Errors become PlayerException, the first ready state becomes
 * onVideoPrepared, and the ended state becomes onPlaybackCompleted. Every other callback is only
 * logged. ExoVideoPlayer.setListener registers a new instance each time, so the prepared flag
 * belongs to one registration.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.support.annotation.NonNull;

import com.belbelix.sdk.vast.player.Player;
import com.belbelix.sdk.vast.player.PlayerException;
import com.belbelix.sdk.vast.util.VASTLog;

final class ExoPlayerEventHandler implements ReflectivePlayer.PlayerListener {

    @NonNull
    private final Player.Listener listener;

    /**
     * True until the first READY state. It keeps onVideoPrepared from firing again when playback
     * returns to READY after buffering or a seek.
     */
    private boolean awaitingPrepared = true;

    ExoPlayerEventHandler(@NonNull Player.Listener listener) {
        this.listener = listener;
    }

    private static void logState(String stateName) {
        VASTLog.d("ExoPlayer", "[onPlayerStateChanged] was called. New state is " + stateName);
    }

    @Override
    public void onPositionDiscontinuity() {
        VASTLog.d("ExoPlayer", "[onPositionDiscontinuity] callback was called");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        VASTLog.d("ExoPlayer", "[onRepeatModeChanged] callback was called");
    }

    @Override
    public void onPlayerError(PlaybackExceptionWrapper exception) {
        VASTLog.d("ExoPlayer", "[onPlayerError] callback was called");
        listener.onError(new PlayerException(exception));
    }

    @Override
    public void onPlaybackParametersChanged(Object playerParameters) {
        VASTLog.d("ExoPlayer", "[onPlaybackParametersChanged] callback was called");
    }

    @Override
    public void onTimelineChanged(Object timeline, Object manifest) {
        VASTLog.d("ExoPlayer", "[onTimelineChanged] callback was called");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        VASTLog.d("ExoPlayer", "[onLoadingChanged] callback was called. Loading is " + (isLoading ? "started" : "stopped"));
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState carries ExoPlayer's integer state constants, matched here by value: 1
        // idle, 2 buffering, 3 ready, 4 ended, as the log names show.
        switch (playbackState) {
            case 1:
                logState("STATE_IDLE");
                break;
            case 2:
                logState("STATE_BUFFERING");
                break;
            case 3:
                // Example: the states 2, 3, 2, 3 give exactly one onVideoPrepared call, on the
                // first 3.
                if (awaitingPrepared) {
                    listener.onVideoPrepared();
                    awaitingPrepared = false;
                }
                logState("STATE_READY");
                break;
            case 4:
                // Unlike the ready case, this one has no flag, so each transition into state 4
                // reports completion again.
                listener.onPlaybackCompleted();
                logState("STATE_ENDED");
                break;
            default:
                VASTLog.d("ExoPlayer", "[onPlayerStateChanged] was called with unknown state [" + playbackState + "]");
                break;
        }
    }

    @Override
    public void onTracksChanged(Object trackGroups, Object trackSelections) {
        VASTLog.d("ExoPlayer", "[onTracksChanged] callback was called");
    }
}
