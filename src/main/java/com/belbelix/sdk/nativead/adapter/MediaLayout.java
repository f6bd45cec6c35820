/*
 * Hosts a VAST video player on top of a hidden fallback image, and switches between the two as the
 * player reports its state. The Builder creates a layout only when both a player builder and a
 * media listener are given. It makes the player report back to the layout and tags the layout with
 * a fixed view id, so a later render can find and release it. When the player starts, the video is
 * shown and the start is passed to the MediaListener. When the player fails, the layout falls back
 * to the image, or hides itself if no image was set. release() detaches the listener and clears
 * the player.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.media.listeners.MediaListener;
import com.belbelix.sdk.nativead.vast.NativeVastPlayerView;

public class MediaLayout extends RelativeLayout implements
        NativeVastPlayerView.PlayerListener {

    private final ImageView imageView;

    private MediaListener listener;
    private NativeVastPlayerView vastPlayerView;

    private MediaLayout(Context context) {
        super(context);

        final LayoutParams imageParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The value -1 is RelativeLayout.TRUE, so this turns centering on for the image.
        imageParams.addRule(CENTER_IN_PARENT, -1);

        imageView = new ImageView(context);
        imageView.setLayoutParams(imageParams);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        // The image starts hidden and is shown only by onPlayerError, and only when a drawable has
        // been set.
        imageView.setVisibility(GONE);
        addView(imageView);
    }

    /**
     * The drawable may be null; in that case a player error hides the whole layout instead of
     * showing the image.
     */
    void setImage(Drawable imageDrawable, OnClickListener imageClickListener) {
        imageView.setImageDrawable(imageDrawable);
        imageView.setOnClickListener(imageClickListener);
    }

    void setListener(MediaListener listener) {
        this.listener = listener;
    }

    void setVastPlayerView(NativeVastPlayerView vastPlayerView) {
        this.vastPlayerView = vastPlayerView;
    }

    /**
     * Detaches both directions: the listener is dropped so later start or completion callbacks go
     * nowhere, and the player loses this layout as its listener; child views stay attached, and
     * removing them is left to the caller.
     */
    void release() {
        listener = null;
        if (vastPlayerView != null) {
            vastPlayerView.clear();
            vastPlayerView.setListener(null);
        }
    }

    public static class Builder {

        private MediaListener mediaListener;
        private NativeVastPlayerView.NativeVastPlayerViewBuilder vastPlayerViewBuilder;

        Builder setVastPlayerViewBuilder(
                NativeVastPlayerView.NativeVastPlayerViewBuilder vastPlayerViewBuilder
        ) {
            this.vastPlayerViewBuilder = vastPlayerViewBuilder;
            return this;
        }

        Builder setMediaListener(MediaListener mediaListener) {
            this.mediaListener = mediaListener;
            return this;
        }

        /**
         * Returns null unless both a player builder and a media listener were set, for example
         * when only setMediaListener was called; callers must handle null.
         */
        public MediaLayout build(Context context) {
            final NativeVastPlayerView vastPlayerView = vastPlayerViewBuilder == null ?
                    null : (NativeVastPlayerView) vastPlayerViewBuilder.build(context);

            if (vastPlayerView != null && mediaListener != null) {

                final MediaLayout mediaContainer = new MediaLayout(context);
                mediaContainer.setListener(mediaListener);
                mediaContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mediaContainer.setBackgroundColor(Color.TRANSPARENT);
                // The fixed id lets NativeAdapter.removeMediaView find and release an earlier
                // layout inside the same ad view before it renders again.
                mediaContainer.setId(R.id.avo_nativead_media_view);

                final LayoutParams vastPlayerViewParams =
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                vastPlayerViewParams.addRule(CENTER_IN_PARENT, -1);
                vastPlayerView.setLayoutParams(vastPlayerViewParams);
                // The player's start, error and completion callbacks come back to this layout,
                // which then switches visibility and forwards them.
                vastPlayerView.setListener(mediaContainer);
                mediaContainer.setVastPlayerView(vastPlayerView);
                mediaContainer.addView(vastPlayerView);

                return mediaContainer;
            }

            return null;
        }
    }

    @Override
    public void onPlayerStarted() {
        setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        if (vastPlayerView != null) {
            vastPlayerView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onVideoStarted();
        }
    }

    @Override
    public void onPlayerError() {
        // Posting runs the visibility change on the view's UI thread message queue, after the
        // current work has finished.
        post(new Runnable() {
            @Override
            public void run() {
                if (imageView.getDrawable() == null) {
                    setVisibility(GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    if (vastPlayerView != null) {
                        vastPlayerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Clicks on the player are not forwarded; clicks reach the adapter only through the image and
     * the ad view's clickable views.
     */
    @Override
    public void onPlayerClicked() {
        // no-op
    }

    @Override
    public void onPlayerCompleted() {
        if (listener != null) {
            listener.onVideoCompleted();
        }
    }
}
