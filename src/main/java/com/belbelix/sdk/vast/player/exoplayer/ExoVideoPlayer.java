/*
 * Implements the SDK Player over a ReflectivePlayer, delegating controls directly and turning a
 * URI into a media source provider through the injected factory. setSource must run before
 * prepare, because prepare hands the stored provider to the player and throws
 * IllegalStateException while it is null. Listeners are registered as two proxies, one for player
 * events and one for video events.
 */
package com.belbelix.sdk.vast.player.exoplayer;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.belbelix.sdk.vast.player.Player;

final class ExoVideoPlayer implements Player {

    @NonNull
    private final ReflectivePlayer player;

    @NonNull
    private final MediaSourceFactory mediaSourceFactory;

    /**
     * Replaced on each setSource. The ExoPlayer media source itself is created only when prepare
     * calls get on it.
     */
    @Nullable
    private Providers.MediaSourceProvider mediaSource;

    ExoVideoPlayer(@NonNull ReflectivePlayer player,
                   @NonNull MediaSourceFactory mediaSourceFactory) {
        this.player = player;
        this.mediaSourceFactory = mediaSourceFactory;
    }

    @Override
    public float getVolume() {
        return player.getVolume();
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void seekTo(long position) {
        player.seekTo(position);
    }

    @Override
    public void setSource(@NonNull Uri videoUri) {
        mediaSource = mediaSourceFactory.createMediaSource(videoUri);
    }

    @Override
    public void setSurface(@NonNull Surface surface) {
        player.setVideoSurface(surface);
    }

    @Override
    public void setListener(@NonNull Listener listener) {
        // Both adapters wrap the same SDK listener, so it receives state events from one and size
        // changes from the other.
        player.addListener(new ExoPlayerEventHandler(listener));
        player.setVideoListener(new ExoVideoListener(listener));
    }

    @Override
    public void prepare() {
        if (mediaSource == null) {
            throw new IllegalStateException("MediaSource is not initialized. You need to call setVideoUri method first");
        }

        player.prepare(mediaSource);
    }

    @Override
    public void play() {
        // Only sets play-when-ready; playback begins once the prepared player is ready.
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
        player.release();
        player.addListener(null);
        player.setVideoListener(null);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    interface MediaSourceFactory {

        @NonNull
        Providers.MediaSourceProvider createMediaSource(@NonNull Uri uri);

    }

}
