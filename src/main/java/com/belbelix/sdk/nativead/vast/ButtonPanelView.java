/*
 * Overlay bar of player controls: sound, fullscreen and replay buttons are inflated from a layout,
 * and each tap is forwarded to an optional listener. The owning player view calls updateControls
 * when playback starts, showReplay on completion, and show or hide on taps and loading. A
 * TinyScheduler built by the builder runs fadeOut through its listener. show starts it, while
 * hide, showReplay and detaching stop it, so the panel fades on its own only while the playback
 * controls are up. Visibility follows alpha animations that set VISIBLE or GONE only when they
 * finish.
 */
package com.belbelix.sdk.nativead.vast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.vast.player.TinyScheduler;

@SuppressLint("ViewConstructor")
class ButtonPanelView extends LinearLayout {

    /**
     * Owned by this panel: the builder creates one per panel, and this class starts it, stops it
     * and destroys it on detach.
     */
    private final TinyScheduler scheduler;

    private final View fullscreenOnButton;

    private final View fullscreenOffButton;

    private final View soundOnButton;

    private final View soundOffButton;

    private final View replayButton;

    private ButtonPanelView(Context context,
                            final TinyScheduler scheduler,
                            final ButtonPanelView.SoundClickListener soundClickListener,
                            final ButtonPanelView.FullscreenClickListener fullscreenClickListener,
                            final ButtonPanelView.ReplayClickListener replayClickListener) {
        super(context);

        inflate(context, R.layout.avo_nativead_vast_button_panel, this);

        this.scheduler = scheduler;
        // Whenever the scheduler fires, the panel fades out; this is what hides the controls again
        // after show().
        scheduler.setListener(new TinyScheduler.Listener() {
            @Override
            public void doStuff() {
                fadeOut();
            }
        });

        replayButton = findViewById(R.id.avo_nativead_vast_replay);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are optional in the builder, so each handler checks for null, and a
                // tap with no listener does nothing.
                if (replayClickListener != null) {
                    replayClickListener.onReplayClicked();
                }
            }
        });

        // This button is shown only while sound is on (see updateSoundIcon), so tapping it asks
        // the listener to mute.
        soundOnButton = findViewById(R.id.avo_nativead_vast_sound_on);
        soundOnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundClickListener != null) {
                    soundClickListener.onSoundOffClicked();
                }
            }
        });

        // Shown only while muted, so tapping it asks the listener to turn sound on.
        soundOffButton = findViewById(R.id.avo_nativead_vast_sound_off);
        soundOffButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundClickListener != null) {
                    soundClickListener.onSoundOnClicked();
                }
            }
        });

        // Visible only when not fullscreen (see updateControls), so it asks to enter fullscreen;
        // the off button below asks to leave it.
        fullscreenOnButton = findViewById(R.id.avo_nativead_vast_fullscreen_on);
        fullscreenOnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreenClickListener != null) {
                    fullscreenClickListener.onFullscreenOnClicked();
                }
            }
        });

        fullscreenOffButton = findViewById(R.id.avo_nativead_vast_fullscreen_off);
        fullscreenOffButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreenClickListener != null) {
                    fullscreenClickListener.onFullscreenOffClicked();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping and destroying the scheduler here keeps it from calling fadeOut on a panel that
        // has left the window.
        scheduler.stop();
        scheduler.destroy();
    }

    /**
     * Fades in and restarts the scheduler, so each call pushes the auto-fade back again; the
     * player view calls this on every surface tap.
     */
    void show() {
        fadeIn();
        scheduler.start();
    }

    /**
     * Stops the scheduler after starting the fade, so no later fadeOut is queued while the panel
     * stays hidden.
     */
    void hide() {
        fadeOut();
        scheduler.stop();
    }

    /**
     * Runs when playback starts. Replay goes INVISIBLE, which keeps its slot in the horizontal
     * row, and one button of each on/off pair is shown; for example fullscreen=true shows only the
     * fullscreen-off button.
     */
    void updateControls(boolean isSoundOn, boolean fullscreen) {
        replayButton.setVisibility(INVISIBLE);
        updateSoundIcon(isSoundOn);

        if (fullscreen) {
            fullscreenOnButton.setVisibility(View.GONE);
            fullscreenOffButton.setVisibility(View.VISIBLE);
        } else {
            fullscreenOnButton.setVisibility(View.VISIBLE);
            fullscreenOffButton.setVisibility(View.GONE);
        }

        show();
    }

    /**
     * End-of-video state: the scheduler is stopped before fading in, so unlike show() the panel
     * stays up with the replay button until something else hides it.
     */
    void showReplay(boolean isSoundOn) {
        scheduler.stop();
        updateSoundIcon(isSoundOn);
        replayButton.setVisibility(VISIBLE);
        fadeIn();
    }

    /**
     * Keeps one sound button visible; GONE removes the other from layout, so the pair takes a
     * single slot.
     */
    void updateSoundIcon(boolean isSoundOn) {
        if (isSoundOn) {
            soundOnButton.setVisibility(View.VISIBLE);
            soundOffButton.setVisibility(View.GONE);
        } else {
            soundOnButton.setVisibility(View.GONE);
            soundOffButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A 200 ms alpha animation to fully opaque; VISIBLE is applied only once the animation ends.
     */
    private void fadeIn() {
        final View button = this;
        animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                button.setVisibility(VISIBLE);
            }
        }).start();
    }

    /**
     * A 500 ms fade to transparent, then GONE, so the panel stops taking touches and layout space.
     */
    private void fadeOut() {
        final View button = this;
        animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                button.setVisibility(GONE);
            }
        }).start();
    }

    interface SoundClickListener {

        public void onSoundOnClicked();

        public void onSoundOffClicked();
    }

    interface FullscreenClickListener {

        public void onFullscreenOnClicked();

        public void onFullscreenOffClicked();
    }

    interface ReplayClickListener {

        public void onReplayClicked();
    }

    /**
     * Collects the three optional listeners; any left unset stays null and its buttons do nothing.
     */
    static class ButtonPanelViewBuilder {

        private ButtonPanelView.SoundClickListener soundClickListener;

        private ButtonPanelView.FullscreenClickListener fullscreenClickListener;

        private ButtonPanelView.ReplayClickListener replayClickListener;

        ButtonPanelViewBuilder setSoundClickListener(ButtonPanelView.SoundClickListener soundClickListener) {
            this.soundClickListener = soundClickListener;
            return this;
        }

        ButtonPanelViewBuilder setFullscreenClickListener(ButtonPanelView.FullscreenClickListener fullscreenClickListener) {
            this.fullscreenClickListener = fullscreenClickListener;
            return this;
        }

        ButtonPanelViewBuilder setReplayClickListener(ButtonPanelView.ReplayClickListener replayClickListener) {
            this.replayClickListener = replayClickListener;
            return this;
        }

        ButtonPanelView build(Context context) {
            // Each panel gets its own scheduler on a main-looper Handler, so its fadeOut call is
            // posted to the UI thread.
            final ButtonPanelView buttonPanelView = new ButtonPanelView(
                    context,
                    new TinyScheduler(new Handler(Looper.getMainLooper()), 3000L),
                    soundClickListener,
                    fullscreenClickListener,
                    replayClickListener);

            buttonPanelView.setOrientation(LinearLayout.HORIZONTAL);
            buttonPanelView.setBaselineAligned(false);
            return buttonPanelView;
        }

    }
}
