/*
 * Forwards each VideoAd method unchanged to the wrapped ad, and on activity destroy also removes
 * its entry from the source. VideoAdPool stores and returns this wrapper rather than the
 * VideoAdImpl.
 */
package com.belbelix.sdk.video;

import android.content.Context;

import com.belbelix.sdk.video.listeners.VideoAdCallback;

/**
 * Simple wrapper of {@link VideoAd} which is held in {@link VideoAdSource}
 */
class VideoAdWrapper implements VideoAd {

    private final VideoAd delegate;
    /**
     * The pool cache holding this wrapper; it is used only to drop the entry on destroy.
     */
    protected final VideoAdSource adSource;

    VideoAdWrapper(final VideoAd delegate, VideoAdSource adSource) {
        this.delegate = delegate;
        this.adSource = adSource;
    }

    @Override
    public void onActivityResumed() {
        delegate.onActivityResumed();
    }

    @Override
    public void onActivityPaused() {
        delegate.onActivityPaused();
    }

    @Override
    public void onActivityDestroyed() {
        // The delegate is destroyed first, then the entry for its ad unit is removed, so the next
        // VideoAdPool.load for that unit builds a fresh ad instead of reusing this destroyed one.
        delegate.onActivityDestroyed();
        adSource.removeWrapper(delegate.getAdUnitId());
    }

    @Override
    public String getAdUnitId() {
        return delegate.getAdUnitId();
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public void reloadAd() {
        delegate.reloadAd();
    }

    @Override
    public void showAd() {
        delegate.showAd();
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public void setCallback(VideoAdCallback callback) {
        delegate.setCallback(callback);
    }

    @Override
    public boolean isCloseButtonEnabled() {
        return delegate.isCloseButtonEnabled();
    }
}
