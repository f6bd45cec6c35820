/*
 * A horizontal bar of play, pause, replay, info and close controls shown over the video, which
 * hides itself while playback runs. The constructor inflates the layout and binds each button to
 * an optional listener. The info button is hidden when there is no URL, and the close button
 * follows the closable flag. A TinyScheduler, created by the builder on the main thread with a
 * 3000 ms delay, fades the panel out when it fires. The show methods start or stop that timer:
 * showPlaying and showPauseButton start it, while showPaused, showPlayButton and showReplayButton
 * stop it. Detaching from the window stops and destroys the scheduler.
 */
package com.belbelix.sdk.video.vast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.player.TinyScheduler;
import com.belbelix.sdk.video.R;

@SuppressLint("ViewConstructor")
class VastButtonPanel extends LinearLayout {

    interface PlayPauseListener {

        void onPlayClick();

        void onPauseClick();
    }

    interface ReplayClickListener {

        void onReplayClick();
    }

    interface InfoClickListener {

        void onInfoClick(String url);
    }

    interface CloseClickListener {

        void onCloseClick();
    }

    private final View playButton;
    private final View pauseButton;
    private final View replayButton;
    private final View infoButton;
    private final View closeButton;
    /**
     * Owned by this panel, started and stopped by the show methods and destroyed on detach.
     */
    private final TinyScheduler scheduler;

    VastButtonPanel(
            final Context context,
            final TinyScheduler scheduler,
            final PlayPauseListener playClickListener,
            final ReplayClickListener replayClickListener,
            final InfoClickListener infoClickListener,
            final CloseClickListener closeClickListener,
            final String infoClickUrl,
            final boolean closable) {
        super(context);

        // Inflating into this LinearLayout attaches the children, so the lookups below find the
        // buttons.
        inflate(context, R.layout.avo_video_vast_button_panel, this);

        this.scheduler = scheduler;
        // When the scheduler fires, the panel fades out. This is what auto-hides the controls
        // during playback.
        this.scheduler.setListener(new TinyScheduler.Listener() {
            @Override
            public void doStuff() {
                fadeOut();
            }
        });

        playButton = findViewById(R.id.avo_video_vast_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener is optional, and a tap with no listener does nothing.
                if (playClickListener != null) {
                    playClickListener.onPlayClick();
                }
            }
        });

        pauseButton = findViewById(R.id.avo_video_vast_pause);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playClickListener != null) {
                    playClickListener.onPauseClick();
                }
            }
        });

        replayButton = findViewById(R.id.avo_video_vast_replay);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replayClickListener != null) {
                    replayClickListener.onReplayClick();
                }
            }
        });

        infoButton = findViewById(R.id.avo_video_vast_info);
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoClickListener != null) {
                    infoClickListener.onInfoClick(infoClickUrl);
                }
            }
        });
        // INVISIBLE instead of GONE keeps the button's slot, so the other buttons do not shift.
        infoButton.setVisibility(TextUtils.isEmpty(infoClickUrl) ? INVISIBLE : VISIBLE);

        closeButton = findViewById(R.id.avo_video_vast_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClickListener != null) {
                    closeClickListener.onCloseClick();
                }
            }
        });
        // A non-closable ad keeps the close slot empty but reserved. showReplayButton can still
        // reveal it later.
        closeButton.setVisibility(closable ? VISIBLE : INVISIBLE);
    }

    void showPlaying() {
        fadeIn();
        // The panel fades in and then hides again after the scheduler delay, 3000 ms from the
        // builder.
        scheduler.start();
    }

    void showPaused() {
        fadeOut();
        // Stopping the timer keeps a pending auto-hide from firing after the panel is already
        // fading out.
        scheduler.stop();
    }

    void showPauseButton() {
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        replayButton.setVisibility(GONE);

        // The timer restarts, so showing the pause control also leads to auto-hide.
        scheduler.start();
    }

    void showPlayButton() {
        // The timer stops before fading in, so a pending fadeOut cannot hide the play control the
        // user needs.
        scheduler.stop();

        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        replayButton.setVisibility(GONE);

        fadeIn();
    }

    void showReplayButton() {
        scheduler.stop();

        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        replayButton.setVisibility(VISIBLE);

        // At the end of playback the close button is made visible, even when the panel was built
        // non-closable.
        closeButton.setVisibility(VISIBLE);

        fadeIn();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer stops before destruction so no fadeOut runs on a detached view.
        scheduler.stop();
        scheduler.destroy();
    }

    private void fadeIn() {
        final VastButtonPanel target = this;
        // Alpha goes to 1 over 100 ms, and the panel is marked VISIBLE when the animation ends.
        target.animate()
                .alpha(1)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    private void fadeOut() {
        final VastButtonPanel target = this;
        // Alpha goes to 0 over 500 ms and the panel then becomes GONE, so an auto-hide finishes
        // about 3.5 s after the timer starts.
        target.animate()
                .alpha(0)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setVisibility(GONE);
                    }
                })
                .start();
    }


    static class ButtonPanelBuilder {

        /**
         * Optional. When it is null the info URL is empty and the info button stays hidden.
         */
        private VastMediaModel mediaModel;
        private PlayPauseListener playListener;
        private ReplayClickListener replayListener;
        private InfoClickListener infoListener;
        private CloseClickListener closeListener;
        /**
         * Defaults to false when setCloseEnabled is never called.
         */
        private boolean closeEnabled;


        ButtonPanelBuilder setMediaModel(final VastMediaModel mediaModel) {
            this.mediaModel = mediaModel;
            return this;
        }

        ButtonPanelBuilder setCloseEnabled(boolean closeEnabled) {
            this.closeEnabled = closeEnabled;
            return this;
        }

        ButtonPanelBuilder setPlayListener(PlayPauseListener listener) {
            this.playListener = listener;
            return this;
        }

        ButtonPanelBuilder setReplayListener(ReplayClickListener listener) {
            this.replayListener = listener;
            return this;
        }

        ButtonPanelBuilder setInfoListener(InfoClickListener listener) {
            this.infoListener = listener;
            return this;
        }

        ButtonPanelBuilder setCloseListener(CloseClickListener listener) {
            this.closeListener = listener;
            return this;
        }


        VastButtonPanel build(final Context context) {

            // A null model or a null click-through URL both give an empty string, which hides the
            // info button.
            String infoUrl = mediaModel == null ?
                    "" : mediaModel.videoClickThroughUrl == null ? "" : mediaModel.videoClickThroughUrl;

            // A handler on the main looper makes the scheduled fadeOut run on the UI thread.
            TinyScheduler scheduler = new TinyScheduler(
                    new Handler(Looper.getMainLooper()),
                    3000L);

            VastButtonPanel panel = new VastButtonPanel(
                    context,
                    scheduler,
                    playListener, replayListener, infoListener, closeListener,
                    infoUrl,
                    closeEnabled);
            panel.setOrientation(HORIZONTAL);
            panel.setBaselineAligned(false);
            return panel;
        }
    }
}
