/*
 * Drives VAST video playback on top of a Player from PlayerFactory, keeping its own
 * VastPlayerState and reporting each change to a StateListener. Playback needs both a Uri and a
 * Surface. They arrive in either order, through setUri and through the SurfaceView or TextureView
 * callbacks. Each arrival calls startIfPending, which either retries a start requested earlier or
 * prepares the source. Engine callbacks move the state to Prepared, Completed or Error, and
 * TinyScheduler ticks progress to a ProgressListener while playing. StateChecker gates most
 * operations on the current state.
 */
package com.belbelix.sdk.vast.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.belbelix.sdk.vast.util.VASTLog;

public class VastPlayer implements Player.Listener {

    /**
     * One callback instance serves both SurfaceView and TextureView.
     */
    private final SurfaceCallback surfaceCallback = new SurfaceCallback();
    private final PlayerFactory playerFactory;
    private final TinyScheduler scheduler;
    private final StateChecker stateChecker;
    Uri uri;
    Surface surface;
    Player player;
    /**
     * Set when start is allowed by the state but the uri or surface is still missing;
     * startIfPending consumes it once the missing piece arrives.
     */
    private boolean startPending;
    private StateListener stateListener;
    private SizeListener sizeListener;

    /**
     * Starts as Idle without calling setState, so no listener is told of it.
     */
    private VastPlayerState state = new VastPlayerState.Idle();

    public VastPlayer(PlayerFactory playerFactory,
                      TinyScheduler scheduler,
                      StateChecker stateChecker) {
        this.playerFactory = playerFactory;
        this.scheduler = scheduler;
        this.stateChecker = stateChecker;
    }
    //region Helpers

    // Maps player error types to VAST error codes
    private int toErrorCode(int errorType) {
        int errorCode;
        switch (errorType) {
            // Example: an errorType of 1 gives 405, and any type outside 0 to 2 falls through to
            // 900.
            case 0:
                errorCode = 401;
                break;
            case 1:
                errorCode = 405;
                break;
            case 2:
                errorCode = 402;
                break;
            default:
                errorCode = 900;
        }
        return errorCode;
    }

    private void setSurface(Surface surface) {

        // The old Surface is released only when a different one replaces it or it is cleared, so
        // passing the current surface again keeps it alive.
        if (this.surface != null && this.surface != surface) {
            this.surface.release();
        }

        this.surface = surface;
        // getPlayer() creates the player if needed, so a surface arriving first is enough to
        // instantiate it. Clearing the surface never creates a player.
        if (this.surface != null || player != null) getPlayer().setSurface(this.surface);
    }

    private void setState(VastPlayerState state) {
        // The state is stored before notifying, so a listener that queries this player sees the
        // new state.
        this.state = state;
        if (this.stateListener != null) {
            this.state.accept(this.stateListener);
        }
    }
    //endregion Helpers

    //region Business

    public static VastPlayer buildDefault(Context context) {
        return new VastPlayer(
                new PlayerFactory(context),
                new TinyScheduler(new Handler(Looper.getMainLooper())),
                new StateChecker());
    }

    private void startIfPending() {
        // Example: the surface is destroyed after Prepared and start() sets the flag. When the
        // surface comes back, this clears the flag and retries start. Without a pending start, it
        // tries prepare instead.
        if (startPending) {
            startPending = false;
            start();
        } else {
            prepare();
        }
    }

    void prepare() {
        // reset clears the engine before the new source is set. The state stays Loading until
        // onVideoPrepared moves it to Prepared.
        if (stateChecker.canPrepare(state) && uri != null && surface != null) {
            final Player player = getPlayer();
            player.reset();
            player.setSource(uri);
            player.prepare();
        }
    }

    Player getPlayer() {
        // Created lazily, with this object registered as listener once at creation. After release
        // sets player to null, the next call builds a fresh one.
        if (player == null) {
            player = playerFactory.create();
            player.setListener(this);
        }
        return this.player;
    }

    public long getCurrentPosition() {
        // Gives 0 instead of querying the engine when the state forbids it; getDuration likewise
        // gives -1 in Idle, Loading, Error or End.
        return stateChecker.canGetPosition(state) ? getPlayer().getCurrentPosition() : 0L;
    }

    public long getDuration() {
        return stateChecker.canGetDuration(state) ? getPlayer().getDuration() : -1;
    }

    public float getVolume() {
        // Not gated by state, and it creates a player if none exists.
        return getPlayer().getVolume();
    }

    public boolean isPaused() {
        return StateChecker.isPaused(state);
    }
    //endregion Business

    //region Player.Listener

    @Override
    public void onError(PlayerException error) {
        // The scheduler stops before Error is reported. Example: errorType 2 becomes Error(402).
        scheduler.stop();
        final int errorCode = toErrorCode(error.getErrorCode());
        setState(new VastPlayerState.Error(errorCode));
    }

    @Override
    public void onPlaybackCompleted() {
        scheduler.stop();
        setState(new VastPlayerState.Completed());
    }

    @Override
    public void onVideoPrepared() {
        // Reaching Prepared does not start playback; start must still be called.
        setState(new VastPlayerState.Prepared());
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (sizeListener != null) sizeListener.onVideoSizeChanged(width, height);
    }

    //endregion Player.Listener

    //region Player

    public void pause() {
        // Also accepted from Paused or Completed, which stops the scheduler again and sends out
        // another Paused.
        if (stateChecker.canPause(state)) {
            scheduler.stop();
            getPlayer().pause();
            setState(new VastPlayerState.Paused());
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Listeners are cleared before End is set, so setState notifies nobody of End.
        scheduler.destroy();
        stateListener = null;
        sizeListener = null;
        setState(new VastPlayerState.End());
    }

    public void replay() {
        seekTo(0);
        start();
    }

    public void seekTo(long position) {
        if (stateChecker.canSeek(state)) getPlayer().seekTo(position);
    }

    /**
     * A null listener still installs a scheduler listener, one whose ticks do nothing. Each tick
     * reads the gated getters, so before Prepared it reports 0 and -1.
     */
    public void setProgressChangeListener(final ProgressListener listener) {
        this.scheduler.setListener(new TinyScheduler.Listener() {
            @Override
            public void doStuff() {
                if (listener != null) {
                    listener.onVideoProgressChanged(getCurrentPosition(), getDuration());
                }
            }
        });
    }

    public void setStateChangeListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    public void setTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(surfaceCallback);
    }

    public void setUri(Uri uri) {
        if (uri == null) {
            VASTLog.e("VAST video URI is null");
            // A null Uri becomes Error(401), and any stored uri is left unchanged.
            setState(new VastPlayerState.Error(401));
        } else {
            this.uri = uri;
            // Loading has to be set before startIfPending, because prepare only proceeds in
            // Loading.
            setState(new VastPlayerState.Loading());
            startIfPending();
        }
    }

    public void setVideoSizeChangeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setVolume(float volume) {
        if (stateChecker.canSetVolume(state)) getPlayer().setVolume(volume);
    }

    public void start() {
        if (stateChecker.canStart(state)) {
            // When the state allows a start but the uri or surface is missing, the request is
            // remembered rather than dropped.
            if (uri != null && surface != null) {
                scheduler.start();
                getPlayer().play();
                // isPaused() is read before the state is replaced, so it is true when resuming
                // from Paused.
                setState(new VastPlayerState.Playing(isPaused()));
            } else {
                startPending = true;
            }
        }
    }

    public interface SizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    public interface ProgressListener {
        void onVideoProgressChanged(long position, long duration);
    }

    public interface StateListener {
        void proceed(VastPlayerState.Loading state);

        void proceed(VastPlayerState.Prepared state);

        void proceed(VastPlayerState.Playing state);

        void proceed(VastPlayerState.Paused state);

        void proceed(VastPlayerState.Completed state);

        void proceed(VastPlayerState.Error state);
    }

    private class SurfaceCallback implements SurfaceHolder.Callback,
            TextureView.SurfaceTextureListener {

        // region SurfaceHolder.Callback

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Attaches the surface, then retries a pending start or prepares.
            setSurface(holder.getSurface());
            startIfPending();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releases the old Surface and detaches it from the engine, without changing the state
            // or stopping the scheduler.
            setSurface((Surface) null);
        }

        //endregion SurfaceHolder.Callback

        // region SurfaceTextureListener

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Wraps the texture in a new Surface, which setSurface releases when it is replaced or
            // cleared.
            setSurface(new Surface(surface));
            startIfPending();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            setSurface((Surface) null);
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

    }
    //endregion SurfaceTextureListener

    //endregion Player
}
