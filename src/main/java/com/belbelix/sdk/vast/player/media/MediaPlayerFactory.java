package com.belbelix.sdk.vast.player.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.belbelix.sdk.vast.player.Player;

/**
 * This factory produced {@link Player} instances.
 * To obtain a {@link Player} instance call {@link #create(Context)} method.
 */
public final class MediaPlayerFactory {

  /**
   * This method instantiates a new {@link Player} instance.
   *
   * @param context an Android Context.
   * @return a new instance of {@link Player}
   */
  public static Player create(Context context) {
    final MediaPlayer player = new MediaPlayer();
    player.setScreenOnWhilePlaying(true);
    return new MediaPlayerWrapper(context, player);
  }

}
