/*
 * Builds its whole view tree in code, stacking the video, the captions, a centred spinner and the
 * top and bottom bars in one FrameLayout, and feeds the VideoView's prepared, error, completion,
 * buffering and info events into that UI. A few flags carry the state: prepared gates start(),
 * controlsShown tracks whether the bars are visible, and seeking freezes position updates while
 * the thumb is dragged. A main-thread Handler drives two runnables, one polling the position every
 * 200 ms while playing and one auto-hiding the controls; playbackStopped() cancels both and lets
 * the screen sleep again. Set the callback before setSource, or the onPaused that setSource sends
 * is lost.
 */
package ralledex.com.ralledex.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import ralledex.com.ralledex.bvp.subtitle.CaptionsView;
import ralledex.com.ralledex.exomedia.core.video.scale.ScaleType;
import ralledex.com.ralledex.exomedia.listener.OnCompletionListener;
import ralledex.com.ralledex.exomedia.listener.OnErrorListener;
import ralledex.com.ralledex.exomedia.listener.OnPreparedListener;
import ralledex.com.ralledex.exomedia.ui.widget.VideoView;

/**
 * A video player view: the picture (an exomedia {@link VideoView}), captions, a loading
 * indicator and controls (a toolbar on top; play/pause, position, seek bar and length at the
 * bottom). Tapping it shows or hides the controls. What happens is reported to a
 * {@link BetterVideoPlayerListener}.
 */
public class BetterVideoPlayer extends FrameLayout {

    /** The order cycleScaleType() goes through. */
    private static final ScaleType[] SCALE_TYPES = {ScaleType.CENTER_CROP, ScaleType.NONE, ScaleType.FIT_CENTER};
    /**
     * Milliseconds between position refreshes while playing, and so the most the seek bar and
     * captions can lag behind the video.
     */
    private static final int PROGRESS_INTERVAL = 200;

    /**
     * Bound to the main looper, so both runnables touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoView videoView;
    private final CaptionsView captionsView;
    private final ProgressBar loadingView;
    private final Toolbar toolbar;
    private final LinearLayout bottomBar;
    private final ImageButton playPauseButton;
    private final TextView positionLabel;
    private final TextView durationLabel;
    private final SeekBar seekBar;

    private BetterVideoPlayerListener callback;
    private Window window;
    private Uri source;
    /**
     * Set only by the prepared event; cleared by setSource, errors, stop, reset and release.
     * start() does nothing while it is false.
     */
    private boolean prepared = false;
    /**
     * Read when the prepared event fires, so setting it after setSource but before loading
     * finishes still takes effect.
     */
    private boolean autoPlay = false;
    private boolean hideControlsOnPlay = false;
    /**
     * Auto-hide delay in ms, used only when hideControlsOnPlay is true.
     */
    private int hideControlsDuration = 2000;
    private boolean controlsShown = true;
    /**
     * True while the user drags the seek bar; updateProgress then leaves the bar and label alone
     * so the thumb doesn't jump back under the finger.
     */
    private boolean seeking = false;

    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reschedules itself only while playing, so the loop also ends by itself after a
            // completion that nothing cancelled.
            if (isPlaying()) handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // 8 dp converted to pixels for the screen density, e.g. 16 px at density 2.0.
        int pad = dp(8);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        captionsView = new CaptionsView(context);
        captionsView.setTextColor(Color.WHITE);
        captionsView.setPadding(pad, 0, pad, 0);
        LayoutParams captionsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Raises the captions 64 dp off the bottom edge, over the area the bottom bar sits in.
        captionsParams.bottomMargin = dp(64);
        addView(captionsView, captionsParams);

        loadingView = new ProgressBar(context);
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        toolbar = new Toolbar(context);
        // 0x80000000 is black at half alpha, so the video shows through both bars.
        toolbar.setBackgroundColor(0x80000000);
        toolbar.setTitleTextColor(Color.WHITE);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x80000000);
        bottomBar.setPadding(pad, pad, pad, pad);
        // Being clickable, the bar consumes taps on its empty space, so they don't reach this
        // view's own listener and toggle the controls away.
        bottomBar.setClickable(true);

        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else if (prepared) {
                    start();
                }
                showControls();
            }
        });
        bottomBar.addView(playPauseButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        positionLabel = new TextView(context);
        positionLabel.setTextColor(Color.WHITE);
        positionLabel.setText(formatTime(0));
        bottomBar.addView(positionLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags update the label here; the programmatic setProgress in updateProgress
                // sets the label itself.
                if (fromUser) positionLabel.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                // Cancels the auto-hide so the bar cannot vanish mid-drag; showControls on release
                // schedules it again.
                handler.removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // The bar's range is the duration in ms, so its progress is a position in ms and
                // goes straight to seekTo.
                seekTo(bar.getProgress());
                showControls();
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        durationLabel = new TextView(context);
        durationLabel.setTextColor(Color.WHITE);
        durationLabel.setText(formatTime(0));
        bottomBar.addView(durationLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                prepared = true;
                loadingView.setVisibility(View.GONE);
                // Clamps the -1 reported for an unknown length to 0, so the seek bar gets a max of
                // 0 and the label reads 00:00.
                int duration = Math.max(videoView.getDuration(), 0);
                seekBar.setMax(duration);
                durationLabel.setText(formatTime(duration));
                // Reported through onPreparing; with autoPlay, start() follows, and start() itself
                // sends onPrepared.
                if (callback != null) callback.onPreparing(BetterVideoPlayer.this);
                if (autoPlay) start();
            }
        });
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                prepared = false;
                loadingView.setVisibility(View.GONE);
                playbackStopped();
                if (callback != null) callback.onError(BetterVideoPlayer.this, e);
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                playbackStopped();
                updateProgress();
                if (callback != null) callback.onCompletion(BetterVideoPlayer.this);
            }
        });
        videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Converts the buffered percentage to the seek bar's ms scale, e.g. 40 percent of
                // a 90000 max gives a secondary progress of 36000.
                seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
                if (callback != null) callback.onBufferingUpdate(percent);
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start and end show and hide the spinner; returning false leaves every
                // info event, these included, unclaimed.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Taps on any area not covered by a clickable child toggle both bars.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
    }

    public void setCallback(BetterVideoPlayerListener callback) {
        this.callback = callback;
    }

    /** The window whose screen is kept on while the video plays. */
    public void attachWindow(Window window) {
        this.window = window;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    /** Sets the media to play and starts loading it; anything playing before is dropped. */
    public void setSource(Uri source) {
        this.source = source;
        prepared = false;
        // Cancels any running progress loop and the screen-on flag before loading, so a stale poll
        // cannot overwrite the seek bar reset just below.
        playbackStopped();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        positionLabel.setText(formatTime(0));
        loadingView.setVisibility(View.VISIBLE);
        // Sent before loading begins; a callback set after this call never receives it.
        if (callback != null) callback.onPaused(this);
        videoView.setVideoURI(source);
    }

    public Uri getSource() {
        return source;
    }

    /** Starts playing as soon as the source is loaded. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void start() {
        // Ignored before the prepared event and while already playing, so repeated calls don't
        // post a second progress loop or send onPrepared again.
        if (!prepared || videoView.isPlaying()) return;
        videoView.start();
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        if (window != null) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removing before posting keeps exactly one progress loop queued.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        // onPrepared goes out on every start, resumes included, not only the first.
        if (callback != null) callback.onPrepared(this);
        if (hideControlsOnPlay) {
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, hideControlsDuration);
        }
    }

    public void pause() {
        // Returns early when nothing plays, so onStarted is sent only for a real pause.
        if (!videoView.isPlaying()) return;
        videoView.pause();
        playbackStopped();
        // One last refresh so the bar and label show the exact paused position, since the polling
        // loop has just been cancelled.
        updateProgress();
        if (callback != null) callback.onStarted(this);
    }

    /** Stops playback; position and length stay readable. */
    public void stop() {
        // With prepared cleared, start() does nothing until a setSource finishes loading again.
        videoView.stopPlayback();
        prepared = false;
        playbackStopped();
    }

    /** Stops and forgets the source, so a new one can be set. */
    public void reset() {
        videoView.stopPlayback();
        prepared = false;
        // Only the source is forgotten; the seek bar, labels and captions keep their last values.
        source = null;
        playbackStopped();
        loadingView.setVisibility(View.GONE);
    }

    /** Frees the media player. */
    public void release() {
        videoView.release();
        prepared = false;
        playbackStopped();
        handler.removeCallbacks(hideControlsRunnable);
    }

    public void seekTo(int milliseconds) {
        videoView.seekTo(milliseconds);
        // Refreshes at once instead of waiting for the next poll, which does not run while paused.
        updateProgress();
    }

    /** Position in ms, -1 when there is no media. */
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /** Length in ms, -1 before the source is loaded. */
    public int getDuration() {
        return videoView.getDuration();
    }

    public void setVolume(float left, float right) {
        videoView.setVolume(left, right);
    }

    /** Goes on to the next way of fitting the picture: crop, stretch, fit. */
    public void cycleScaleType() {
        ScaleType current = videoView.getScaleType();
        int next = 0;
        // A current type missing from the list leaves next at 0, so cycling starts at CENTER_CROP;
        // from FIT_CENTER, (2 + 1) % 3 wraps back to 0.
        for (int i = 0; i < SCALE_TYPES.length; i++) {
            if (SCALE_TYPES[i] == current) next = (i + 1) % SCALE_TYPES.length;
        }
        videoView.setScaleType(SCALE_TYPES[next]);
    }

    public boolean isControlsShown() {
        return controlsShown;
    }

    public void showControls() {
        controlsShown = true;
        toolbar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideControlsRunnable);
        // Schedules the auto-hide only while playing; bars shown while paused stay until tapped
        // away.
        if (hideControlsOnPlay && isPlaying()) handler.postDelayed(hideControlsRunnable, hideControlsDuration);
        // The change of visibility is reported through onBuffering, true meaning shown.
        if (callback != null) callback.onBuffering(this, true);
    }

    public void hideControls() {
        controlsShown = false;
        // Cancels any pending auto-hide, so hiding by a tap leaves no timer to fire later.
        handler.removeCallbacks(hideControlsRunnable);
        toolbar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (callback != null) callback.onBuffering(this, false);
    }

    public void toggleControls() {
        if (controlsShown) {
            hideControls();
        } else {
            showControls();
        }
    }

    /** Hides the controls this many ms after playback starts or they are shown while playing. */
    public void setHideControlsDuration(int hideControlsDuration) {
        this.hideControlsDuration = hideControlsDuration;
    }

    public void setHideControlsOnPlay(boolean hideControlsOnPlay) {
        this.hideControlsOnPlay = hideControlsOnPlay;
    }

    /** On a TV the remote's keys are handled by the screen, so the controls take no focus. */
    public void setTVMode(boolean tvMode) {
        playPauseButton.setFocusable(!tvMode);
        seekBar.setFocusable(!tvMode);
    }

    public void setCaptions(Uri source, CaptionsView.CMime mime, String encoding) {
        captionsView.setCaptionsSource(source, mime, encoding);
    }

    public void setCaptionsFromPath(String path, CaptionsView.CMime mime, String encoding) {
        // The path is wrapped as a file Uri without checking that the file exists.
        setCaptions(Uri.fromFile(new File(path)), mime, encoding);
    }

    public void removeCaptions() {
        captionsView.clearCaptions();
    }

    /** Shifts the captions by this many ms; a positive value shows them later. */
    public void setOffSet(long offsetMs) {
        captionsView.setOffset(offsetMs);
        // Refreshes so the captions move to the new offset at once, even while paused.
        updateProgress();
    }

    /** Caption text size in pixels. */
    public void setSubSize(int sizePx) {
        // COMPLEX_UNIT_PX applies the size as given, with no density or font scaling.
        captionsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    /** Caption text color, given as a color resource. */
    public void setSubColor(int colorRes) {
        // The argument must be a resource id, which ContextCompat resolves to an ARGB int; a raw
        // color value is not converted.
        captionsView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Shared by pause, stop, reset, release, errors, completion and setSource: it resets the
     * button icon, lets the screen sleep and cancels both runnables.
     */
    private void playbackStopped() {
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        if (window != null) window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideControlsRunnable);
    }

    private void updateProgress() {
        int position = videoView.getCurrentPosition();
        // A negative position means there is no media, and then nothing is touched.
        if (position < 0) return;
        if (!seeking) {
            seekBar.setProgress(position);
            positionLabel.setText(formatTime(position));
        }
        // Captions follow the video position even during a drag, so they match the picture rather
        // than the thumb.
        captionsView.updatePosition(position);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, e.g. 64 dp at density 1.5 is 96 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static String formatTime(int milliseconds) {
        // Truncates to whole seconds: 3723999 ms is 3723 s, which is 1 h 2 min 3 s and is shown as
        // 1:02:03; under an hour it is mm:ss, e.g. 65000 ms gives 01:05. Locale.US keeps ASCII
        // digits on any device.
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
