/*
 * A web view that shows a VAST icon whose visibility follows playback progress. The player calls
 * onPlaybackProgress with the current position. Once the model's offset is reached the icon fades
 * in and the listener hears onIconShown, and before that point the icon is faded out. Its pixel
 * size is derived from the model's width and height scaled by screen density.
 */
package com.belbelix.sdk.video.vast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.belbelix.sdk.utils.ViewUtils;
import com.belbelix.sdk.vast.domain.VastIconModel;
import com.belbelix.sdk.vast.player.ui.VastWebView;
import com.belbelix.sdk.video.R;

@SuppressLint("ViewConstructor")
class IconView extends VastWebView implements View.OnClickListener {

    interface IconListener {

        void onIconClick(String url);

        void onIconShown();
    }

    static class IconViewBuilder {

        private VastIconModel model;
        private IconListener listener;

        IconViewBuilder setModel(VastIconModel model) {
            this.model = model;
            return this;
        }

        IconViewBuilder setListener(IconListener listener) {
            this.listener = listener;
            return this;
        }

        IconView build(Context context) {

            if (model == null) {
                return null;
            }

            IconView view = new IconView(context, model, listener);
            view.setId(R.id.avo_video_vast_icon);

            return view;
        }
    }

    private final VastIconModel model;
    private final IconListener listener;


    IconView(Context context, VastIconModel model, IconListener listener) {
        super(context);
        this.model = model;
        this.listener = listener;

        setOnClickListener(this);

        loadResource(model.resource);
    }

    int getIconWidth() {
        // The model width is treated as dp, for example 40 at density 2.0 gives 80 px, rounded to
        // the nearest pixel.
        return Math.round(getResources().getDisplayMetrics().density * model.width);
    }

    int getIconHeight() {
        return Math.round(getResources().getDisplayMetrics().density * model.height);
    }

    void onPlaybackProgress(long playbackProgressMs) {
        // With offset 5000, progress 4999 takes the hide branch and progress 5000 shows the icon.
        // A negative offset or a negative progress never shows it.
        if (model.offset >= 0 && playbackProgressMs >= 0 && playbackProgressMs >= model.offset) {
            // The visibility check keeps an icon that is already shown from being faded in and
            // reported again on later progress updates.
            if (!ViewUtils.isVisible(this)) {
                fadeIn();

                if (listener != null) {
                    listener.onIconShown();
                }
            }
        } else if (ViewUtils.isVisible(this)) {
            fadeOut();
        }
    }

    void hideIcon() {
        fadeOut();
    }

    private void fadeIn() {
        animate().alpha(1).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    private void fadeOut() {
        animate().alpha(0).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE frees the icon's layout space once the fade finishes.
                        setVisibility(GONE);
                    }
                })
                .start();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // A missing click-through URL is sent as an empty string instead of null.
            listener.onIconClick(model.clickThroughUrl == null ? "" : model.clickThroughUrl);
        }
    }
}
