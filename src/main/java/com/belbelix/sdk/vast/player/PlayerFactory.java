/*
 * Builds the Player used by VastPlayer. It tries ExoPlayerFactory first and falls back to
 * MediaPlayerFactory when that returns null, then wraps the result in MainThreadPlayer. The
 * wrapper forwards each call unchanged to the engine, except setListener. That call wraps the
 * listener so every callback is posted to a Handler on the main looper instead of running on the
 * thread the engine fires it from. Listeners therefore receive events on the main thread, in the
 * order they were posted.
 */
package com.belbelix.sdk.vast.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.belbelix.sdk.vast.player.exoplayer.ExoPlayerFactory;
import com.belbelix.sdk.vast.player.media.MediaPlayerFactory;
import com.belbelix.sdk.vast.util.VASTLog;

class PlayerFactory {

    private final Context context;

    PlayerFactory(Context context) {
        // Keeps the application context rather than the one passed in, so the factory does not
        // hold on to an Activity or another short-lived context.
        this.context = context.getApplicationContext();
    }

    private static Player createPlayer(Context context) {
        // A null result means ExoPlayer is unavailable and sends the code to MediaPlayer. The
        // MediaPlayer result is returned without a null check.
        Player player = ExoPlayerFactory.create(context);
        if (player != null) {
            VASTLog.d("Proceeding with [ExoPlayer]");
        } else {
            VASTLog.d("[ExoPlayer] is not available. Proceeding with [MediaPlayer]");
            player = MediaPlayerFactory.create(context);
        }
        return player;
    }

    Player create() {
        // Each call builds a fresh engine and wrapper; VastPlayer.getPlayer calls this only when
        // it holds no player.
        return new MainThreadPlayer(createPlayer(context));
    }

    private static class MainThreadPlayer implements Player {

        private final Player player;

        private MainThreadPlayer(final Player player) {
            this.player = player;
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
        public void setSource(Uri uri) {
            player.setSource(uri);
        }

        @Override
        public void setSurface(Surface surface) {
            player.setSurface(surface);
        }

        @Override
        public void setListener(Listener listener) {
            // A new main-looper Handler is made each time a listener is set, so the listener
            // passed in (VastPlayer in this SDK) runs on the main thread even when the engine
            // reports from elsewhere.
            player.setListener(new MainThreadListener(
                            listener,
                            new Handler(Looper.getMainLooper())
                    )
            );

        }

        @Override
        public void prepare() {
            player.prepare();
        }

        @Override
        public void play() {
            player.play();
        }

        @Override
        public void pause() {
            player.pause();
        }

        @Override
        public void release() {
            player.release();
        }

        @Override
        public void reset() {
            player.reset();
        }

        @Override
        public long getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return player.getDuration();
        }

        /**
         * Forwards each callback by posting a Runnable to the handler. The engine's call returns
         * at once, and the wrapped listener runs later on the handler's thread.
         */
        private static class MainThreadListener implements Listener {

            private final Listener listener;
            private final Handler handler;

            private MainThreadListener(Listener listener, Handler handler) {
                this.listener = listener;
                this.handler = handler;
            }

            @Override
            public void onError(final PlayerException error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }

            @Override
            public void onPlaybackCompleted() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlaybackCompleted();
                    }
                });
            }

            @Override
            public void onVideoPrepared() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoPrepared();
                    }
                });
            }

            @Override
            public void onVideoSizeChanged(final int width, final int height) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // width and height are captured when the callback is posted, so the
                        // listener gets the values reported at that moment even though it runs
                        // later.
                        listener.onVideoSizeChanged(width, height);
                    }
                });
            }
        }
    }
}
