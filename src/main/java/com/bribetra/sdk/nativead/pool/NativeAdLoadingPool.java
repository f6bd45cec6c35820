/*
 * Keeps one process-wide pool of preloaded native ads and hands them out as PoolEntry objects. An
 * entry gets an ad at once when one is ready; otherwise it waits in a queue until a load delivers
 * one. getAds and the loader callbacks share readyAds, pendingRequests, totalLoaded and loading
 * under the pool's own monitor. Each getAds call and each successful load calls scheduleLoad,
 * which keeps at most one loader request in flight and stops asking once readyAds reaches the
 * target size. Waiting entries are served in the order of the priority the PriorityStrategy gives
 * them, highest first.
 */
package com.bribetra.sdk.nativead.pool;

import android.content.Context;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.NativeAdListener;
import com.bribetra.sdk.config.ConfigStore;
import com.bribetra.sdk.loader.AdLoader2;
import com.bribetra.sdk.model.settings.NativeSettings;
import com.bribetra.sdk.model.type.AdFormat;
import com.bribetra.sdk.util.ErrorReporter;
import com.bribetra.sdk.util.ListenerNotifier;
import com.bribetra.sdk.util.Logger2;
import com.bribetra.sdk.util.callback.ObjectCallback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class NativeAdLoadingPool {

    private static NativeAdLoadingPool instance;
    /**
     * Puts higher priorities first; it never returns 0, so entries with equal priority have no
     * fixed order relative to each other.
     */
    private static final Comparator<PoolEntry> priorityComparator = new Comparator<PoolEntry>() {
        @Override
        public int compare(PoolEntry lhs, PoolEntry rhs) {
            return rhs.priority > lhs.priority ? 1 : -1;
        }
    };

    private Context context = null;
    private ConfigStore configStore = null;

    private int initialCount = 0; // number to load at start from settings
    private int batchSize = 0; // number to load subsequently
    private int targetSize = 0; // number of ready ads to keep

    /**
     * Counts ads delivered by successful loads only; it chooses between initialCount and batchSize
     * and is passed to the strategy.
     */
    private int totalLoaded = 0;
    /**
     * Set when a loader request starts and cleared by both loader callbacks, so scheduleLoad never
     * starts a second request while one is outstanding.
     */
    private boolean loading = false;
    private PriorityStrategy strategy = null;

    private Queue<NativeAd> readyAds = new ArrayDeque<>(); // loaded, not yet bound to an entry
    private Queue<PoolEntry> pendingRequests = new PriorityQueue<>(1, priorityComparator); // waiting

    public NativeAdLoadingPool(Context context) {
        this(context, ConfigStore.getInstance(), null);
        // Runs after every field initializer, including loadListener, so the first request already
        // has its callback.
        this.scheduleLoad(); // initial load
    }

    private NativeAdLoadingPool(Context context, ConfigStore configStore, PriorityStrategy strategy) {
        this.context = context.getApplicationContext();
        this.configStore = configStore;
        this.strategy = strategy;
        if (this.strategy == null) {
            this.strategy = new DefaultPriorityStrategy();
        }
    }

    /**
     * Lazily creates the single pool; the context passed on any later call is ignored.
     */
    public static NativeAdLoadingPool getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdLoadingPool.class) {
                if (instance == null) {
                    instance = new NativeAdLoadingPool(context);
                }
            }
        }
        return instance;
    }

    private void scheduleLoad() {
        try {
            if (this.configStore != null) {
                NativeSettings settings = this.configStore.getNativeSettings(true, true);
                this.initialCount = NativeSettings.getInitialLoadCount(settings);
                this.batchSize = NativeSettings.getBatchLoadCount(settings);
                this.targetSize = NativeSettings.getPoolSize(settings);
            }

            synchronized (this) {
                if (this.readyAds.size() < this.targetSize && !loading) {
                    loading = true;

                    // The first load uses initialCount and later loads use batchSize, both capped
                    // at 10; initialCount 5 and batchSize 15 give requests of 5, then 10. Because
                    // totalLoaded grows only on success, a failed first load is retried with
                    // initialCount.
                    int toLoad = Math.min(totalLoaded == 0 ? this.initialCount : this.batchSize, 10);
                    AdLoader2.getInstance().loadNativeAds(context, toLoad, false, this.loadListener);
                }
            }
        } catch (Throwable t) {
            Logger2.error("NativeAdLoadingPool.scheduleLoad", t);
            ErrorReporter.report("NativeAdLoadingPool.scheduleLoad", AdFormat.NATIVE, t);
        }
    }

    /**
     * Returns the highest-priority waiting entry that is not consumed and drops consumed entries
     * it passes, or returns null once the queue is empty; callers already hold the pool monitor,
     * and the nested lock is reentrant.
     */
    private PoolEntry pollAvailable() {
        PoolEntry entry = null;

        synchronized (this) {
            do {
                entry = this.pendingRequests.poll();
                if (entry != null && entry.isConsumed()) {
                    entry = null;
                }
            } while (entry == null && this.pendingRequests.size() > 0);
        }

        return entry;
    }

    /**
     * Get N NativeAds from the pool.
     * Further configuration of the returned PoolEntry is allowed before a NativeAd is bound to the entry.
     * @param number the number of NativeAds to be returned
     * @return List of PoolEntry
     */
    public List<PoolEntry> getAds(int number) {
        List<PoolEntry> result = Collections.emptyList();
        try {

            synchronized (this) {
                result =  new ArrayList<>();
                List<PoolEntry> pendingRequestResult = new ArrayList<>();

                // Returning here also skips scheduleLoad, so a non-positive count never starts a
                // load.
                if (number <= 0) return result;

                PoolEntry entry;

                for (int i = 0; i < number; i++) {
                    entry = new PoolEntry();
                    NativeAd nativeAd = this.readyAds.poll();
                    if (nativeAd != null) {
                        // Entries bound here fire onAdLoaded before the caller can add listeners,
                        // so callers must check hasNativeAd on the returned entries.
                        entry.bindNativeAd(nativeAd);
                    } else {
                        pendingRequestResult.add(entry);
                    }
                    result.add(entry);
                }

                if (pendingRequestResult.size() > 0) {
                    // Priorities are set while the new entries are still outside the queue, so the
                    // strategy weighs them only against entries already waiting.
                    this.strategy.assignPriorities(this.totalLoaded, this.pendingRequests, pendingRequestResult);
                    this.pendingRequests.addAll(pendingRequestResult);
                }
            }

        } catch (Throwable t) {
            Logger2.error("NativeAdLoadingPool.get", t);
            ErrorReporter.report("NativeAdLoadingPool.get", AdFormat.NATIVE, t);
        }

        // Runs outside the lock and even after an exception, so every non-empty request tries to
        // top up the pool.
        this.scheduleLoad();

        return result;
    }

    private final NativeAdListener loadListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(NativeAd ad) {
            super.onAdLoaded(ad);
        }

        @Override
        public void onLoadError(final String error) {
            try {
                synchronized (NativeAdLoadingPool.this) {
                    NativeAdLoadingPool.this.loading = false;
                    // A load error fails every waiting entry, not only those this request was
                    // meant for, and leaves readyAds as it is; no new load starts until the next
                    // getAds call.
                    while (!NativeAdLoadingPool.this.pendingRequests.isEmpty()) {
                        final PoolEntry entry = NativeAdLoadingPool.this.pendingRequests.poll();
                        ListenerNotifier.notifyListeners(entry.listeners, new ObjectCallback() {
                            @Override
                            public void call(Object listener) {
                                ((PoolEntry.Listener) listener).onLoadFailed(entry, error);
                            }
                        });
                    }
                }
            } catch (Throwable t) {
                Logger2.error("NativeAdLoadingPool#BribeTraNativeEventListener.onLoadError", t);
                ErrorReporter.report("NativeAdLoadingPool#BribeTraNativeEventListener.onLoadError", AdFormat.NATIVE, t);
            }
        }

        @Override
        public void onAdsLoaded(List<NativeAd> ad) {
            try {
                synchronized (NativeAdLoadingPool.this) {
                    // Cleared before binding so the scheduleLoad at the end can start the next
                    // request.
                    NativeAdLoadingPool.this.loading = false; // putting it first
                    NativeAdLoadingPool.this.totalLoaded += ad.size();

                    PoolEntry entry;
                    for (int i = 0; i < ad.size(); i++) {
                        // Each loaded ad goes to the highest-priority waiting entry; ads left over
                        // stay in readyAds for later getAds calls.
                        entry = pollAvailable();
                        if (entry != null) {
                            entry.bindNativeAd(ad.get(i));
                        } else {
                            NativeAdLoadingPool.this.readyAds.add(ad.get(i));
                        }
                    }
                }
            } catch (Throwable t) {
                Logger2.error("NativeAdLoadingPool#BribeTraNativeEventListener.onAdLoaded", t);
                ErrorReporter.report("NativeAdLoadingPool#BribeTraNativeEventListener.onAdLoaded", AdFormat.NATIVE, t);
            }

            NativeAdLoadingPool.this.scheduleLoad();
        }

    };



}
