/*
 * Turns a VAST model's media cache status into a playable Uri and posts it to a callback on the
 * main thread. Streaming media yields the remote URL and loaded media yields a file Uri. An error,
 * a missing model or missing media yields null. Media still loading registers a subscriber with
 * the shared EventManager; its loaded or error event rebuilds the model with the new cache status
 * and resolves again. Setting the callback to null drops any pending subscription.
 */
package com.belbelix.sdk.vast.player.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.File;

/**
 * Helper class to resolve media uri for vast model object
 */
class MediaUriResolver implements VastMediaLoadingEventSubscriber.Listener {

    /**
     * Shared by every instance, so results reach the callback on the main looper whatever thread
     * resolved them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VastModel vastModel;
    private UriReadyCallback callback;
    private VastMediaLoadingEventSubscriber loadingSubscriber;

    MediaUriResolver(VastModel vastModel) {
        this.vastModel = vastModel;
    }

    VastModel getVastModel() {
        return vastModel;
    }

    void setCallback(UriReadyCallback callback) {
        this.callback = callback;
        // Clearing the callback also stops listening for a pending load, since its result would
        // reach no one.
        if (callback == null && loadingSubscriber != null) {
            EventManager.getInstance().unsubscribe(loadingSubscriber);
            loadingSubscriber = null;
        }
    }

    void resolveMediaUri() {
        if (vastModel == null || vastModel.mediaModel == null) {
            notifyUriReady((Uri) null);
            return;
        }

        final VastMediaModel mediaModel = vastModel.mediaModel;
        final CacheStatus cacheStatus = mediaModel.cacheStatus;

        switch (cacheStatus.status) {
            case STREAMING:
                notifyUriReady(Uri.parse(mediaModel.mediaUrl));
                break;

            case LOADED:
                // A LOADED status with an empty path still notifies, with null.
                notifyUriReady(!TextUtils.isEmpty(cacheStatus.url) ? Uri.fromFile(new File(cacheStatus.url)) : null);
                break;

            case IS_LOADING:
                // Only one subscription is kept: resolving again while loading replaces the old
                // subscriber instead of adding a second.
                if (loadingSubscriber != null) {
                    EventManager.getInstance().unsubscribe(loadingSubscriber);
                }
                loadingSubscriber = new VastMediaLoadingEventSubscriber(mediaModel.mediaUrl);
                loadingSubscriber.setListener(this);
                EventManager.getInstance().subscribe(loadingSubscriber, VastMediaLoadingEventSubscriber.getEventActions());
                break;

            case ERROR:
                notifyUriReady((Uri) null);
                break;

            // Any other status posts nothing, so the callback is not called.
            default:
                break;
        }
    }

    @Override
    public void onError(String mediaUrl, String error) {
        EventManager.getInstance().unsubscribe(loadingSubscriber);
        loadingSubscriber = null;

        // The model is rebuilt with an ERROR status rather than notifying directly, so the resolve
        // below takes the ERROR branch and posts null.
        vastModel = vastModel != null ? vastModel.newBuilder().setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
            @Override
            public VastMediaModel.Builder set(VastMediaModel.Builder builder) {
                return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.ERROR));
            }
        }).build() : null;

        resolveMediaUri();
    }

    @Override
    public void onLoaded(String mediaUrl, final String localUrl) {
        EventManager.getInstance().unsubscribe(loadingSubscriber);
        loadingSubscriber = null;

        // Storing the local path as LOADED lets the resolve below take the LOADED branch and post
        // a file Uri. It also makes getVastModel return the updated model.
        vastModel = vastModel != null ? vastModel.newBuilder().setVastMediaModel(new VastModel.Setter<VastMediaModel.Builder>() {
            @Override
            public VastMediaModel.Builder set(VastMediaModel.Builder builder) {
                return builder.setCacheStatus(new CacheStatus(CacheStatus.Status.LOADED, localUrl));
            }
        }).build() : null;

        resolveMediaUri();
    }

    private void notifyUriReady(final Uri uri) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the posted task runs, so one cleared in the meantime
                // receives nothing.
                if (callback != null) {
                    callback.onUriReady(uri);
                }
            }
        });
    }

    interface UriReadyCallback {
        void onUriReady(Uri uri);
    }
}
