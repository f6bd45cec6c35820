/*
 * Abstracts a video playback engine. Callers set a source Uri and a Surface, prepare, then play,
 * pause, seek and release. A Listener receives errors, completion, preparation and video size
 * changes.
 */
package com.belbelix.sdk.vast.player;

import android.net.Uri;
import android.view.Surface;

public interface Player {

    float getVolume();

    void setVolume(float volume);

    void seekTo(long position);

    void setSource(Uri uri);

    void setSurface(Surface surface);

    void setListener(Listener listener);

    void prepare();

    void play();

    void pause();

    void release();

    void reset();

    long getCurrentPosition();

    long getDuration();

    interface Listener {

        void onError(PlayerException error);

        void onPlaybackCompleted();

        void onVideoPrepared();

        void onVideoSizeChanged(int width, int height);
    }
}
