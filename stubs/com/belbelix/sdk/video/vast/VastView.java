/*
 * Stand-in for the Belbelix ad SDK's VastView, missing from the first commit: the full-screen VAST
 * player view that VastActivity shows (with its button panel, icon and companion views). The player
 * view is not bundled here: the builder gives no view, so VastActivity finishes at once.
 */
package com.belbelix.sdk.video.vast;

import android.annotation.SuppressLint;
import android.content.Context;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VastPlayer;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.player.ui.BaseVastPlayerView;

@SuppressLint("ViewConstructor")
public class VastView extends BaseVastPlayerView {

    private Listener listener;

    private VastView(Context context, VastModel vastModel, VastPlayer vastPlayer, EventTracker eventTracker) {
        super(context, vastModel, vastPlayer, eventTracker);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAdjustVideoSurfaceSize(int width, int height) {
    }

    public static class Builder extends BaseVastPlayerView.Builder<Builder, VastView> {

        private boolean closable;

        public Builder setClosable(boolean closable) {
            this.closable = closable;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * No player view here: null.
         */
        @Override
        protected VastView create(Context context, VastModel vastModel, VastPlayer vastPlayer,
                EventTracker eventTracker) {
            return null;
        }
    }

    public interface Listener {

        void onClicked();

        void onStarted();

        void onCompleted();

        void onClosed();

        void onError();
    }
}
