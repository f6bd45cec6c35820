/*
 * Video view that plays a VAST ad inline or inside FullscreenActivity. It draws on a SurfaceView
 * or TextureView, with a ButtonPanelView overlaid at the bottom and a centered spinner. The base
 * class calls proceed() for each VastPlayerState, which toggles the spinner and panel and reports
 * to a PlayerListener. Entering fullscreen hands over the model through PlayerStateHolder and the
 * position and volume through intent extras. On pause the fullscreen instance saves position and
 * volume to the holder, and the inline instance restores them on its next resume.
 */
package com.belbelix.sdk.nativead.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.utils.ViewUtils;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.VastPlayerState;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.player.ui.ActivityLifecycleCallbacksAdapter;
import com.belbelix.sdk.vast.player.ui.BaseVastPlayerView;
import com.belbelix.sdk.vast.player.ui.FrameLayoutParams;
import com.belbelix.sdk.vast.player.ui.RelativeLayoutParams;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

@SuppressLint("ViewConstructor")
public class NativeVastPlayerView extends BaseVastPlayerView
        implements View.OnClickListener,
        ButtonPanelView.FullscreenClickListener,
        ButtonPanelView.ReplayClickListener,
        ButtonPanelView.SoundClickListener,
        PlaybackEventListener {

    public interface PlayerListener {
        void onPlayerClicked();

        void onPlayerError();

        void onPlayerCompleted();

        void onPlayerStarted();
    }

    /**
     * Wraps the video surface and the button panel and is resized by onAdjustVideoSurfaceSize, so
     * the controls stay over the video area.
     */
    private final FrameLayout container;

    private final View surfaceView;

    private final ProgressBar progressBar;

    private final ButtonPanelView buttonPanel;

    private PlayerListener listener;

    /**
     * Where playback starts once the player is prepared; never null, since the builder substitutes
     * a default.
     */
    private final PlaybackState playbackState;

    protected NativeVastPlayerView(
            Context context,
            VastModel vastModel,
            VastPlayer vastPlayer,
            EventTracker eventTracker,
            PlaybackState playbackState
    ) {
        super(context, vastModel, vastPlayer, eventTracker);
        this.playbackState = playbackState;

        // API 24 and later render into a SurfaceView, older devices into a TextureView; the player
        // is told below which kind it got.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            surfaceView = new SurfaceView(context);
        } else {
            surfaceView = new TextureView(context);
        }
        surfaceView.setId(R.id.avo_nativead_vast_surface_view);

        if (surfaceView instanceof SurfaceView) {
            vastPlayer.setSurfaceView((SurfaceView) surfaceView);
        } else {
            vastPlayer.setTextureView((TextureView) surfaceView);
        }

        container = new FrameLayout(context);
        addView(container,
                new RelativeLayoutParams()
                        .setHeight(MATCH_PARENT)
                        .setWidth(MATCH_PARENT)
                        .addRule(CENTER_IN_PARENT)
                        .build());

        container.addView(surfaceView,
                new FrameLayoutParams()
                        .setWidth(MATCH_PARENT)
                        .setHeight(MATCH_PARENT)
                        .setGravity(Gravity.CENTER)
                        .build());

        progressBar = new ProgressBar(context);
        progressBar.setId(R.id.avo_nativead_vast_progress_view);
        addView(progressBar,
                new RelativeLayoutParams()
                        .setWidth(WRAP_CONTENT)
                        .setHeight(WRAP_CONTENT)
                        .addRule(CENTER_IN_PARENT)
                        .build());

        buttonPanel = new ButtonPanelView.ButtonPanelViewBuilder()
                .setFullscreenClickListener(this)
                .setReplayClickListener(this)
                .setSoundClickListener(this)
                .build(context);

        buttonPanel.setId(R.id.avo_nativead_vast_button_panel_view);
        container.addView(buttonPanel,
                new FrameLayoutParams()
                        .setWidth(MATCH_PARENT)
                        .setHeight(MATCH_PARENT)
                        .setGravity(Gravity.BOTTOM)
                        .build());

        // Hidden until playback starts; updateControls and surface taps make it appear.
        buttonPanel.setVisibility(INVISIBLE);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    protected Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return new LifecycleCallbacks();
    }

    /**
     * Only a volume of exactly 1f counts as on, so a volume of 0.5f shows the muted icon.
     */
    private boolean isSoundOn() {
        return vastPlayer.getVolume() == 1f;
    }

    /**
     * The same class serves inline and fullscreen, and the type of the hosting activity is the
     * only way it tells them apart.
     */
    private boolean isFullscreen() {
        return ViewUtils.getActivity(getContext()) instanceof FullscreenActivity;
    }

    @Override
    public void proceed(VastPlayerState.Loading state) {
        // While loading, the spinner shows, the panel hides and taps on the surface are ignored.
        progressBar.setVisibility(View.VISIBLE);
        buttonPanel.hide();
        surfaceView.setOnClickListener(null);
    }

    @Override
    public void proceed(VastPlayerState.Prepared state) {
        // Seek and volume are applied before the base handling, so the video begins from the
        // handed-over position; with the default state that is 0 ms at volume 0f, muted.
        vastPlayer.seekTo(playbackState.position);
        vastPlayer.setVolume(playbackState.volume);
        // Taps on the surface are accepted only from here on, and they go to onClick(View) to show
        // the panel.
        surfaceView.setOnClickListener(this);
        super.proceed(state);
    }

    @Override
    public void proceed(VastPlayerState.Playing state) {
        super.proceed(state);
        progressBar.setVisibility(View.GONE);
        // Controls reflect the actual player volume and hosting activity each time playback
        // starts, for example again after a replay.
        buttonPanel.updateControls(isSoundOn(), isFullscreen());

        if (listener != null) {
            listener.onPlayerStarted();
        }
    }

    @Override
    public void proceed(VastPlayerState.Completed state) {
        super.proceed(state);
        // Keeps the panel up with the replay button instead of letting it fade.
        buttonPanel.showReplay(isSoundOn());

        if (listener != null) {
            listener.onPlayerCompleted();
        }
    }

    @Override
    public void proceed(VastPlayerState.Error state) {
        super.proceed(state);
        if (listener != null) {
            listener.onPlayerError();
        }
    }

    @Override
    protected int getBaseWidth() {
        // Inline, the base size is the surface's current measured size; in fullscreen the base
        // class's own dimensions are used.
        return isFullscreen()
                ? super.getBaseWidth()
                : surfaceView.getWidth();
    }

    @Override
    protected int getBaseHeight() {
        return isFullscreen()
                ? super.getBaseHeight()
                : surfaceView.getHeight();
    }

    @Override
    protected void onAdjustVideoSurfaceSize(int newWidth, int newHeight) {
        // Resizes the container rather than the surface, centered, so the surface and the button
        // panel both follow the new video size.
        container.setLayoutParams(new RelativeLayoutParams()
                .setHeight(newHeight)
                .setWidth(newWidth)
                .addRule(CENTER_IN_PARENT)
                .build());
    }

    @Override
    public void onSoundOnClicked() {
        vastPlayer.setVolume(1.0f);
        // The icon is read back from the player instead of being assumed, so it matches the volume
        // the player actually reports.
        buttonPanel.updateSoundIcon(isSoundOn());
    }

    @Override
    public void onSoundOffClicked() {
        vastPlayer.setVolume(0.0f);
        buttonPanel.updateSoundIcon(isSoundOn());
    }

    @Override
    public void onFullscreenOnClicked() {
        // Without a model there is nothing to hand over, so the tap is ignored, as it is when the
        // context yields no Activity.
        final VastModel vastModel = getVastModel();
        if (vastModel != null) {
            final Activity activity = ViewUtils.getActivity(getContext());
            if (activity != null) {
                // Must be stored before start(), since FullscreenActivity.onCreate reads it. This
                // view is passed as the event listener so that fullscreen events reach this view's
                // PlayerListener.
                PlayerStateHolder.getInstance().setState(new PlayerStateHolder.VastModelState.VastModelStateFactory().create(vastModel));
                FullscreenActivity.start(activity, vastPlayer.getCurrentPosition(), vastPlayer.getVolume(), this);
            }
        }
    }

    @Override
    public void onFullscreenOffClicked() {
        // Inline, this button is hidden anyway; the check keeps a stray call from finishing the
        // host activity.
        if (isFullscreen()) {
            final Activity activity = ViewUtils.getActivity(getContext());
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onReplayClicked() {
        vastPlayer.replay();
    }

    @Override
    public void onClick(View v) {
        // A surface tap only reveals the controls and restarts their auto-fade; ad clicks arrive
        // through onClick() below.
        buttonPanel.show();
    }

    @Override
    public void onClick() {
        if (listener != null) {
            listener.onPlayerClicked();
        }
    }

    @Override
    public void onCompleted() {
        if (listener != null) {
            listener.onPlayerCompleted();
        }
    }

    @Override
    public void onStarted() {
        if (listener != null) {
            listener.onPlayerStarted();
        }
    }

    @Override
    public void onError() {
        if (listener != null) {
            listener.onPlayerError();
        }
    }

    /**
     * Resume and pause hooks handed to the base class through getLifecycleCallbacks.
     */
    private class LifecycleCallbacks extends ActivityLifecycleCallbacksAdapter {

        @Override
        public void onActivityResumed(Activity activity) {
            // Only the inline view uses the saved state, and it clears it so a later resume does
            // not seek back again.
            if (!isFullscreen()) {
                final PlayerStateHolder.SavedPlaybackState outState = PlayerStateHolder.getInstance().getSavedState();
                if (outState != null) {
                    vastPlayer.seekTo(outState.position);
                    vastPlayer.setVolume(outState.volume);
                    PlayerStateHolder.getInstance().setSavedState(null);
                }
            }

            // Playback restarts on every resume, whether or not a saved state was found.
            vastPlayer.start();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            vastPlayer.pause();

            // The fullscreen view saves its position and volume on pause so the inline view can
            // pick them up on its resume.
            if (isFullscreen()) {
                PlayerStateHolder.getInstance().setSavedState(new PlayerStateHolder.SavedPlaybackState.SavedPlaybackStateFactory().create(vastPlayer));
            }
        }
    }

    public static class NativeVastPlayerViewBuilder extends BaseVastPlayerView.Builder {

        /**
         * Used when no state is set: start at 0 ms with volume 0f, so playback is muted.
         */
        private static final PlaybackState DEFAULT_PLAYBACK_STATE = new PlaybackState(0, 0f);

        private PlaybackState playbackState;

        @Override
        protected BaseVastPlayerView create(Context context,
                                            VastModel vastModel,
                                            VastPlayer vastPlayer,
                                            EventTracker eventTracker) {
            // The base builder calls create, which delegates to buildView so that the subtype is
            // returned.
            return buildView(context, vastModel, vastPlayer, eventTracker);
        }

        @Override
        protected BaseVastPlayerView.Builder self() {
            return getSelf();
        }

        public NativeVastPlayerViewBuilder setPlaybackState(PlaybackState playbackState){
            this.playbackState = playbackState;
            return this;
        }

        protected NativeVastPlayerViewBuilder getSelf() {
            return this;
        }

        protected NativeVastPlayerView buildView(Context context,
                                                 VastModel vastModel,
                                                 VastPlayer vastPlayer,
                                                 EventTracker eventTracker) {
            final NativeVastPlayerView nativeVastPlayerView = new NativeVastPlayerView(
                    context,
                    vastModel,
                    vastPlayer,
                    eventTracker,
                    playbackState == null ? DEFAULT_PLAYBACK_STATE : playbackState);

            nativeVastPlayerView.setId(R.id.avo_nativead_vast_player_view);
            nativeVastPlayerView.setBackgroundColor(Color.TRANSPARENT);

            return nativeVastPlayerView;
        }

    }
}
