/*
 * Wraps one ad slot handed out by the pool; the slot may start empty and receive its ad later. A
 * container given to attachTo before the ad arrives is held, then linked when bindNativeAd runs,
 * and bindNativeAd then tells listeners through onAdLoaded. Clicks reported by a mediated ad go to
 * the same listeners. The content getters return null until an ad is bound, and also when the
 * entry is both exposed and consumed.
 */
package com.bribetra.sdk.nativead.pool;

import android.view.ViewGroup;

import com.bribetra.sdk.BribeTra;
import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.mediation.nativead.LoadedNativeAd;
import com.bribetra.sdk.util.ListenerNotifier;
import com.bribetra.sdk.util.callback.ObjectCallback;

import java.util.HashSet;
import java.util.Set;

public class PoolEntry {

    private NativeAd nativeAd = null;
    private boolean consumed = false;
    private boolean exposed = false;
    /**
     * Written by the PriorityStrategy and read by the pool's queue comparator; larger values are
     * served first.
     */
    int priority = 0;
    private ViewGroup container = null;

    /**
     * Held in a set, so adding the same listener twice keeps one copy.
     */
    Set<Listener> listeners = new HashSet<>();
    /**
     * Installed on a bound mediated ad so that its clicks reach this entry's listeners as
     * onAdClicked.
     */
    private LoadedNativeAd.MediationNativeAdListener mediationCallback = new LoadedNativeAd.MediationNativeAdListener() {
        @Override
        public void onClicked() {
            ListenerNotifier.notifyListeners(listeners, new ObjectCallback() {
                @Override
                public void call(Object listener) {
                    ((Listener) listener).onAdClicked(PoolEntry.this);
                }
            });
        }
    };

    /**
     * Package-private, so entries come only from this package, in practice from the pool.
     */
    PoolEntry() {}

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Attach NativeAd from this PoolEntry to given ViewGroup.
     * If no NativeAd is bound yet, the container is kept until one is.
     */
    public void attachTo(ViewGroup container) {
        if (consumed) return;
        if (nativeAd == null) {
            // Only the last container given before binding is kept.
            this.container = container;
        } else {
            BribeTra.Native.link(container, nativeAd);
        }
    }

    /**
     * Bind a NativeAd to this entry; only the first one is kept.
     */
    final void bindNativeAd(NativeAd nativeAd) {
        if (this.nativeAd != null) return; // already binded
        this.nativeAd = nativeAd;

        // The click callback is set only on a mediated ad that is not yet destroyed.
        if (this.nativeAd instanceof LoadedNativeAd) {
            LoadedNativeAd n = (LoadedNativeAd) this.nativeAd;
            LoadedNativeAd.MediationNativeAdListener callback = this.mediationCallback;
            if (!n.destroyed) {
                n.mediationListener = callback;
            }
        }

        // deal with consumes
        if (consumed) {
            // An ad that arrives for a consumed entry is destroyed instead of shown, and listeners
            // are not told.
            BribeTra.Native.destroy(this.nativeAd);
        } else {
            if (this.container != null) {
                ViewGroup c = this.container;
                // Cleared first so the entry stops holding the container; since the ad is now set,
                // attachTo links it instead of storing it again.
                this.container = null;
                attachTo(c);
            }

            // Listeners added after this point never receive onAdLoaded for this entry.
            ListenerNotifier.notifyListeners(listeners, new ObjectCallback() {
                @Override
                public void call(Object listener) {
                    ((Listener) listener).onAdLoaded(PoolEntry.this);
                }
            });
        }
    }

    public void addListener(Listener listener) {
        if (this.consumed) {
            return;
        }
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Once exposed and consumed, the content getters return null.
     */
    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public String getTitle() {
        return ((exposed && consumed) || nativeAd == null) ? null : nativeAd.getTitle();
    }

    public String getDescription() {
        return ((exposed && consumed) || nativeAd == null) ? null : nativeAd.getDescription();
    }

    public String getCallToAction() {
        return ((exposed && consumed) || nativeAd == null) ? null : nativeAd.getCallToAction();
    }

    public Float getRating() {
        return ((exposed && consumed) || nativeAd == null) ? null : nativeAd.getRating();
    }

    public NativeAd.Image getIcon() {
        return ((exposed && consumed) || nativeAd == null) ? null : nativeAd.getIcon();
    }

    public NativeAd.Image getCoverImage() {
        return ((exposed && consumed) || nativeAd == null) ? null : nativeAd.getCoverImage();
    }

    public String getAdvertiser() {
        return ((exposed && consumed) || nativeAd == null) ? null : nativeAd.getAdvertiser();
    }

    public boolean hasNativeAd() {
        return nativeAd != null;
    }

    public boolean isConsumed() {
        return this.consumed;
    }

    public interface Listener {
        void onAdLoaded(PoolEntry entry);
        void onLoadFailed(PoolEntry entry, String error);
        void onAdClicked(PoolEntry entry);
    }
}
