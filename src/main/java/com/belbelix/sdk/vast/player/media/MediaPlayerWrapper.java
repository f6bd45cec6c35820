/*
 * Implements Player by delegating to one MediaPlayer, caching the volume, and reporting
 * data-source failures and MediaPlayer callbacks to the Listener given to setListener. The
 * expected order is: set the listener and source, call prepare, wait for onVideoPrepared, then
 * play. After release the wrapped MediaPlayer cannot be prepared or played again.
 */
package com.belbelix.sdk.vast.player.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.belbelix.sdk.vast.player.Player;
import com.belbelix.sdk.vast.player.PlayerException;

import java.io.IOException;

final class MediaPlayerWrapper implements Player {

  private final MediaPlayer player;
  private final Context context;
  /**
   * getVolume reads this cached value back instead of asking the MediaPlayer. The same value is
   * applied to both channels, starting at 1f.
   */
  private float volume = 1f;
  private Listener listener;

  MediaPlayerWrapper(Context context, MediaPlayer player) {
    this.context = context;
    this.player = player;
  }

  /**
   * @inheritDoc
   */
  @Override
  public float getVolume() {
    return volume;
  }

  /**
   * @inheritDoc
   */
  @Override
  public void setVolume(float volume) {
    this.volume = volume;
    player.setVolume(volume, volume);
  }

  /**
   * @inheritDoc
   */
  @Override
  public void seekTo(long position) {
    // Narrowed to int milliseconds, so a position above Integer.MAX_VALUE wraps around.
    player.seekTo((int) position);
  }

  /**
   * @inheritDoc
   */
  @Override
  public void setSource(Uri source) {
    try {
      player.setDataSource(context, source);
    } catch (IOException e) {
      // Without a listener set beforehand, a failed source is dropped silently. Code -1003 becomes
      // error type 0 through MediaErrorCode.
      if (listener != null) {
        listener.onError(new PlayerException(new MediaErrorCode(-1003)));
      }
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public void setSurface(Surface surface) {
    player.setSurface(surface);
  }

  /**
   * @inheritDoc
   */
  @Override
  public void setListener(Listener listener) {
    this.listener = listener;
    // A single adapter instance receives all four callback kinds and replaces any earlier
    // registration.
    final MediaPlayerListener listenerAdapter = new MediaPlayerListener(listener);
    player.setOnVideoSizeChangedListener(listenerAdapter);
    player.setOnCompletionListener(listenerAdapter);
    player.setOnErrorListener(listenerAdapter);
    player.setOnPreparedListener(listenerAdapter);
  }

  /**
   * @inheritDoc
   */
  @Override
  public void prepare() {
    // Returns at once; the prepared callback arrives later, and play should wait for it.
    player.prepareAsync();
  }

  /**
   * @inheritDoc
   */
  @Override
  public void play() {
    player.start();
  }

  /**
   * @inheritDoc
   */
  @Override
  public void pause() {
    player.pause();
  }

  /**
   * @inheritDoc
   */
  @Override
  public void release() {
    // The MediaPlayer is released first and its listeners are cleared afterwards; from here on
    // this wrapper is finished.
    player.release();

    player.setOnVideoSizeChangedListener(null);
    player.setOnCompletionListener(null);
    player.setOnErrorListener(null);
    player.setOnPreparedListener(null);
    player.setOnSeekCompleteListener(null);
  }

  /**
   * @inheritDoc
   */
  @Override
  public void reset() {
    player.reset();
  }

  /**
   * @inheritDoc
   */
  @Override
  public long getCurrentPosition() {
    return player.getCurrentPosition();
  }

  /**
   * @inheritDoc
   */
  @Override
  public long getDuration() {
    return player.getDuration();
  }

}
