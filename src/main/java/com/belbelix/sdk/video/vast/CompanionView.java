/*
 * A web view that shows a VAST companion ad resource, built through CompanionViewBuilder. The
 * builder returns null when no model is set, so callers can skip the companion. The view starts
 * loading the resource as soon as it is constructed, forwards taps to the listener with the
 * click-through URL, and fades out when loading fails or hide is called.
 */
package com.belbelix.sdk.video.vast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.belbelix.sdk.vast.domain.VastCompanionAdModel;
import com.belbelix.sdk.vast.player.ui.VastWebView;
import com.belbelix.sdk.video.R;

/**
 * There is no standard view constructor; instances come only from the builder.
 */
@SuppressLint("ViewConstructor")
class CompanionView extends VastWebView {

    interface CompanionClickListener {

        void onClick(String url);
    }

    static class CompanionViewBuilder {

        private VastCompanionAdModel model;
        private CompanionClickListener listener;

        CompanionViewBuilder setModel(VastCompanionAdModel model) {
            this.model = model;
            return this;
        }

        CompanionViewBuilder setListener(CompanionClickListener listener) {
            this.listener = listener;
            return this;
        }

        CompanionView build(Context context) {

            // With no companion model there is nothing to show, and the caller receives null
            // instead of an empty view.
            if (model == null) {
                return null;
            }

            CompanionView view = new CompanionView(context, model, listener);
            // A fixed id lets the containing layout find and place the companion.
            view.setId(R.id.avo_video_vast_companion);
            view.setBackgroundResource(android.R.color.background_dark);

            return view;
        }
    }

    private final CompanionClickListener listener;

    private CompanionView(Context context, final VastCompanionAdModel model, final CompanionClickListener listener) {
        super(context);

        this.listener = listener;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A missing click-through URL is passed as an empty string, so listeners never
                    // receive null.
                    listener.onClick(model.clickThroughUrl == null ? "" : model.clickThroughUrl);
                }
            }
        });

        // Loading begins at construction, before the view is attached.
        loadResource(model.resource);
    }

    @Override
    protected void onLoadError() {
        // A resource that fails to load fades away instead of leaving a blank web view on screen.
        fadeOut();
    }

    void hide() {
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
        // Alpha goes to 0 over 300 ms, and the view then becomes INVISIBLE, which keeps its layout
        // space, unlike GONE.
        animate().alpha(0).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(INVISIBLE);
                    }
                })
                .start();
    }
}
