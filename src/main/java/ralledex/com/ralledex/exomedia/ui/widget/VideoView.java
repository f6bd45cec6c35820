/*
 * Wraps one MediaPlayer, created on the first setVideoURI and reset for each later one, and a
 * TextureView whose Surface is attached to the player whenever both exist, by whichever side
 * appears last. The prepared flag, set only in the player's prepared callback and cleared on
 * error, stop, release and a new URI, decides whether start, pause, seekTo and isPlaying reach the
 * player. applyScale sets the TextureView matrix from the view size, the video size and the
 * ScaleType, and runs again whenever any of the three changes. Callers set a URI, wait for
 * onPrepared and then call start; release() frees the player.
 */
package ralledex.com.ralledex.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import ralledex.com.ralledex.exomedia.core.video.scale.ScaleType;
import ralledex.com.ralledex.exomedia.listener.OnCompletionListener;
import ralledex.com.ralledex.exomedia.listener.OnErrorListener;
import ralledex.com.ralledex.exomedia.listener.OnPreparedListener;

/**
 * Plays a video (or audio) URI with android.media.MediaPlayer and shows the picture in a
 * TextureView, fitted by a {@link ScaleType}. The media is prepared as soon as the URI is set,
 * whether or not the picture surface exists yet, so it also plays sound when the view is never
 * shown. Listeners are told on the main thread.
 */
public class VideoView extends FrameLayout {

    /**
     * Created in code as the only child; its transform matrix is the one thing applyScale changes.
     */
    private final TextureView textureView;
    /**
     * Used only to post setVideoURI failures, so the error listener is never called from inside
     * the setter.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first setVideoURI and again after release().
     */
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only while the TextureView's SurfaceTexture exists; it is created and released by
     * the texture callbacks.
     */
    private Surface surface;
    /**
     * Guards start, pause, seekTo and isPlaying, because MediaPlayer throws IllegalStateException
     * on those calls in the wrong state.
     */
    private boolean prepared = false;
    /**
     * -1 means unknown; it is filled in from the player once it is prepared.
     */
    private int duration = -1;
    /**
     * A zero width or height means unknown, and applyScale then keeps the identity matrix.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Stored so that a volume set before any player exists is still applied by setVideoURI.
     */
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    /**
     * These two are stored because createPlayer copies them into a new player, while their setters
     * also pass them to a live one.
     */
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Wrapped once per SurfaceTexture; if no player exists yet, setVideoURI attaches
                // this surface later.
                surface = new Surface(surfaceTexture);
                if (mediaPlayer != null) mediaPlayer.setSurface(surface);
                // The view has its size now, so the fit can be computed.
                applyScale();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                // The view size changed, so the fit is computed again.
                applyScale();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is detached before the surface is released, so it never holds a
                // released surface.
                if (mediaPlayer != null) mediaPlayer.setSurface(null);
                if (surface != null) surface.release();
                surface = null;
                // Returning true lets TextureView release the SurfaceTexture itself; nothing
                // renders into it after this.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        // The texture view always covers the whole frame; the fit of the picture comes from its
        // matrix, not from its size.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
        // Passed on at once to a live player; a player made later gets it in createPlayer.
        if (mediaPlayer != null) mediaPlayer.setOnBufferingUpdateListener(listener);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
        if (mediaPlayer != null) mediaPlayer.setOnInfoListener(listener);
    }

    /**
     * Drops whatever was playing and starts preparing the given media. The prepared listener is
     * told when it can be started; a failure goes to the error listener.
     */
    public void setVideoURI(Uri uri) {
        // Later calls reset the same player, which puts it back to idle so that a new data source
        // can be set.
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        } else {
            mediaPlayer.reset();
        }
        // Old media state is cleared first, so getDuration reads -1 and the controls do nothing
        // until the new media is prepared.
        prepared = false;
        duration = -1;
        videoWidth = 0;
        videoHeight = 0;
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            if (surface != null) mediaPlayer.setSurface(surface);
            // Reapplies the stored volume, so a setVolume made before any player existed still
            // takes effect.
            mediaPlayer.setVolume(leftVolume, rightVolume);
            // Returns at once; the outcome arrives in the prepared or error callback wired in
            // createPlayer.
            mediaPlayer.prepareAsync();
        } catch (final Exception e) {
            // Posted rather than called directly, so the error listener runs on the main thread
            // after setVideoURI has returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) onErrorListener.onError(e);
                }
            });
        }
    }

    /**
     * Prepared, error and completion listeners are read from the fields when each callback fires,
     * so they can be changed at any time; buffering and info listeners are copied here and later
     * updated only by their setters.
     */
    private MediaPlayer createPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Duration and picture size are read once here; later size changes come through
                // onVideoSizeChanged.
                duration = mp.getDuration();
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // The fit is applied before the listener is told, so the picture is already sized
                // when the caller starts playback.
                applyScale();
                if (onPreparedListener != null) onPreparedListener.onPrepared();
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Keeps the fit current whenever the player reports a new picture size.
                videoWidth = width;
                videoHeight = height;
                applyScale();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Cleared so that start, pause and seekTo are ignored after an error until a new
                // URI has been prepared.
                prepared = false;
                if (onErrorListener != null) {
                    // The numeric MediaPlayer codes what and extra are passed on only as text in
                    // the message.
                    onErrorListener.onError(new Exception("MediaPlayer error " + what + " (" + extra + ")"));
                }
                // Returning true marks the error as handled, which stops MediaPlayer from also
                // calling its completion listener.
                return true;
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) onCompletionListener.onCompletion();
            }
        });
        // Copied from the fields, which may still be null; a null clears that callback.
        mp.setOnBufferingUpdateListener(onBufferingUpdateListener);
        mp.setOnInfoListener(onInfoListener);
        return mp;
    }

    public void start() {
        // Before preparation the call is dropped without an error, so callers start from
        // onPrepared.
        if (prepared) mediaPlayer.start();
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void seekTo(int milliseconds) {
        if (prepared) mediaPlayer.seekTo(milliseconds);
    }

    public boolean isPlaying() {
        // Short-circuits, so the player is never asked when it is null or not prepared.
        return prepared && mediaPlayer.isPlaying();
    }

    /** Position in ms, or -1 when there is no media. It stays readable after stopPlayback(). */
    public int getCurrentPosition() {
        if (mediaPlayer == null) return -1;
        return mediaPlayer.getCurrentPosition();
    }

    /** Length in ms of the prepared media, -1 before it is prepared. */
    public int getDuration() {
        // Returns the stored value rather than asking the player, so it still works after
        // stopPlayback and reads -1 after release.
        return duration;
    }

    public void setVolume(float volume) {
        setVolume(volume, volume);
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        // Stored first, so a call made while there is no player is kept for the next setVideoURI.
        if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
    }

    /** Stops playback; position and length can still be read until the next URI is set. */
    public void stopPlayback() {
        if (mediaPlayer == null) return;
        // A prepared player is stopped; one not yet prepared is reset instead, since stop is not
        // allowed before preparation ends.
        if (prepared) {
            mediaPlayer.stop();
        } else {
            mediaPlayer.reset();
        }
        // A stopped player must be prepared again, so start and seekTo stay blocked until a new
        // setVideoURI.
        prepared = false;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so that the next setVideoURI builds a fresh player with the current
            // listeners.
            mediaPlayer = null;
        }
        prepared = false;
        duration = -1;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        // Takes effect at once on the current frame, with no replay needed.
        applyScale();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    private void applyScale() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        Matrix matrix = new Matrix();
        // NONE or any unknown size leaves the identity matrix, so the video stretches to fill the
        // view.
        if (scaleType != ScaleType.NONE && videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float widthRatio = viewWidth / (float) videoWidth;
            float heightRatio = viewHeight / (float) videoHeight;
            // Example: a 1000x1000 view and a 1600x900 video give ratios 0.625 and 1.111;
            // FIT_CENTER takes 0.625, CENTER_CROP takes 1.111.
            float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(widthRatio, heightRatio) : Math.min(widthRatio, heightRatio);
            // TextureView stretches the frame to the view by default, so each axis is scaled from
            // the view size to the fitted size about the centre: with 0.625 that is 1.0 by 0.5625
            // (1000x562.5, bars above and below), and with 1.111 it is 1.778 by 1.0 (1778 wide,
            // cropped at the sides).
            matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2f, viewHeight / 2f);
        }
        // Always set, so switching to NONE or losing a size undoes an earlier fit.
        textureView.setTransform(matrix);
    }
}
