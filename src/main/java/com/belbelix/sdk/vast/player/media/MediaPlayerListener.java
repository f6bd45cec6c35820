/*
 * Adapts four MediaPlayer callback interfaces to a single Player.Listener. Completion, preparation
 * and video size changes are forwarded as they arrive, and errors are turned into a
 * PlayerException.
 */
package com.belbelix.sdk.vast.player.media;

import android.media.MediaPlayer;

import com.belbelix.sdk.vast.player.Player;
import com.belbelix.sdk.vast.player.PlayerException;
import com.belbelix.sdk.vast.util.VASTLog;

class MediaPlayerListener implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnVideoSizeChangedListener {

  private final Player.Listener listener;

  MediaPlayerListener(Player.Listener listener) {
    this.listener = listener;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    listener.onPlaybackCompleted();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    VASTLog.e("MediaPlayer error, what = [" + what + "], extra = [" + extra + "]");
    // Only extra is mapped to an error type; what is logged but not passed on. Returning true
    // marks the error as handled, so MediaPlayer does not also call onCompletion.
    listener.onError(new PlayerException(new MediaErrorCode(extra)));
    return true;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    listener.onVideoPrepared();
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    listener.onVideoSizeChanged(width, height);
  }
}
