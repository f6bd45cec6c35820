/*
 * Full-screen host for the same VAST ad that NativeVastPlayerView shows inline. start() subscribes
 * the inline view's PlaybackEventListener to VastEventReceiver and launches this activity with the
 * current position and volume as extras. onCreate reads the VastModel that the inline view stored
 * in PlayerStateHolder beforehand and builds a new player view from both. Player events here are
 * sent through VastEventReceiver, and onDestroy clears the shared state and the subscription
 * unless the activity is only being recreated.
 */
package com.belbelix.sdk.nativead.vast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastEventReceiver;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.tracking.EventTracker;

public class FullscreenActivity extends Activity implements NativeVastPlayerView.PlayerListener {

    private static final String EXTRA_VOLUME_KEY = "com.belbelix.sdk.nativead.vast.extra.VOLUME";
    private static final String EXTRA_POSITION_MILLIS_KEY = "com.belbelix.sdk.nativead.vast.extra.POSITION_MILLIS";

    private NativeVastPlayerView playerView;

    /**
     * Call this only after PlayerStateHolder.setState, because onCreate takes the ad model from
     * there and not from the intent.
     */
    static void start(Activity activity, long positionMillis, float volume, PlaybackEventListener eventsListener) {
        VastEventReceiver.subscribe(new EventCallbackAdapter(eventsListener));

        // SINGLE_TOP keeps a second launch from stacking another copy when this activity is
        // already on top.
        final Intent intent = new Intent(activity, FullscreenActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_POSITION_MILLIS_KEY, positionMillis)
                .putExtra(EXTRA_VOLUME_KEY, volume);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no stored state, for example after the holder was cleared, no content view is set
        // and the activity stays empty.
        final PlayerStateHolder.VastModelState state = PlayerStateHolder.getInstance().getState();
        if (state != null) {
            final VastModel vastModel = state.vastModel;
            final Intent startingIntent = getIntent();

            // The casts are needed because the inherited setters return
            // BaseVastPlayerView.Builder. Missing extras fall back to position 0 and volume 0f, so
            // playback starts muted from the beginning.
            playerView = (NativeVastPlayerView) ((NativeVastPlayerView.NativeVastPlayerViewBuilder) ((NativeVastPlayerView.NativeVastPlayerViewBuilder) ((NativeVastPlayerView.NativeVastPlayerViewBuilder) new NativeVastPlayerView.NativeVastPlayerViewBuilder()
                    .setVastPlayer(VastPlayer.buildDefault(this)))
                    .setTracker(EventTracker.buildDefault(vastModel)))
                    .setVastModel(vastModel))
                    .setPlaybackState(new PlaybackState(
                            startingIntent.getLongExtra(EXTRA_POSITION_MILLIS_KEY, 0),
                            startingIntent.getFloatExtra(EXTRA_VOLUME_KEY, 0f)))
                    .build(this);

            if (playerView != null) {
                playerView.setListener(this);
                setContentView(playerView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playerView != null) {
            playerView.clear();
            playerView.setListener(null);
        }

        // On a configuration change the activity is recreated and its onCreate needs the stored
        // model again, so state and subscription are dropped only on a real finish.
        if (!isChangingConfigurations()) {
            PlayerStateHolder.getInstance().setState(null);
            VastEventReceiver.unsubscribe();
        }
    }

    @Override
    public void onPlayerClicked() {
        VastEventReceiver.sendClicked(this);
    }

    @Override
    public void onPlayerError() {
        VastEventReceiver.sendError(this);
    }

    @Override
    public void onPlayerCompleted() {
        VastEventReceiver.sendCompleted(this);
    }

    @Override
    public void onPlayerStarted() {
        VastEventReceiver.sendStarted(this);
    }

    /**
     * Maps receiver callbacks onto the inline view's PlaybackEventListener; closed has no
     * counterpart there and is ignored.
     */
    private static class EventCallbackAdapter implements VastEventReceiver.Callback {
        private final PlaybackEventListener callback;

        private EventCallbackAdapter(PlaybackEventListener eventCallback) {
            this.callback = eventCallback;
        }

        @Override
        public void clicked() {
            callback.onClick();
        }

        @Override
        public void closed() {
        }

        @Override
        public void completed() {
            callback.onCompleted();
        }

        @Override
        public void error() {
            callback.onError();
        }

        @Override
        public void started() {
            callback.onStarted();
        }
    }

}
