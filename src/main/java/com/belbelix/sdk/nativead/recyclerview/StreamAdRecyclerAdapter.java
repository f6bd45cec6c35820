/*
 * RecyclerView adapter that wraps a host adapter and interleaves native ads with its rows.
 * PlacedAds maps between adjusted positions (ads included) and the wrapped adapter's positions,
 * and every adapter callback is routed either to ad-view handling or to the wrapped adapter at the
 * mapped position. A single DataChangeObserver serves as the wrapped adapter's data observer, the
 * ad pool's listener and the view tracker's listener; it keeps PlacedAds in step with the wrapped
 * item count and posts ad insert and remove operations for the visible range to the main thread.
 * loadAd runs a settings load through a Loader, and on completion the pool is configured and asked
 * to load ads. destroy releases the loader, unregisters the observer and releases the placed ads.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.FullscreenNativeAdView;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.NativeAdConfig;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.StreamAdSource;
import com.belbelix.sdk.nativead.StreamNativeAd;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.network.HandshakeCall;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.ServerException;
import com.belbelix.sdk.network.StreamAdSettingsLoadable;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.util.List;

@Keep
public class StreamAdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Loader.Callback {

    /**
     * Ad view types are adType + BASE_AD_TYPE, and onCreateViewHolder treats -99 through -90 as
     * ads, so adType values 0 to 9 produce ad views. For example, adType 2 gives view type -97.
     */
    private static final int BASE_AD_TYPE = -99;
    /**
     * Bound to the main looper, so the posted ad operations run on the UI thread, where adapter
     * notifications must be issued.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    @Keep
    public static class Builder {

        private NativeAdView.Builder adViewBuilder;
        private NativeAdView.Attributes adViewAttributes;
        private StreamNativeAdCallback callback;
        private RecyclerView.Adapter adapter;
        private NativeAdConfig.Builder nativeAdConfig;
        private String adUnitId;

        public Builder() {}

        public Builder setAdapter(@NonNull RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setViewBuilder(@NonNull NativeAdView.Builder adViewBuilder) {
            this.adViewBuilder = adViewBuilder;
            return this;
        }

        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder adViewBuilder, NativeAdView.Attributes attributes) {
            this.adViewBuilder = adViewBuilder;
            this.adViewAttributes = attributes;
            return this;
        }

        public Builder setStreamNativeAdCallback(StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        @Deprecated
        public Builder setEventCallback(StreamNativeAdCallback eventCallback) {
            this.callback = eventCallback;
            return this;
        }

        public Builder setNativeAdConfig(NativeAdConfig.Builder nativeAdConfig) {
            this.nativeAdConfig = nativeAdConfig;
            return this;
        }

        /**
         * Fails with IllegalArgumentException named after the missing part when the adapter is
         * null, the ad unit id is null or empty, or the view builder is null or the fullscreen
         * builder. It then wires the same dependencies as the public constructor, with the
         * settings built from nativeAdConfig or null.
         */
        public StreamAdRecyclerAdapter build(@NonNull Context context) {
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            if (adViewBuilder == null || adViewBuilder == FullscreenNativeAdView.BUILDER) {
                throw new IllegalArgumentException("adViewBuilder");
            }

            AdUnitStorage storage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);
            return new StreamAdRecyclerAdapter(
                    adapter,
                    new TargetAdsPositions(storage),
                    StreamAdSource.getInstance(context, adUnitId),
                    new StreamAdSettingsLoadable(
                            context,
                            storage,
                            new HandshakeCall(
                                    adUnitId,
                                    NativeMediationAdapterRegistry.getAvailableAdapters(),
                                    AdType.NATIVE,
                                    AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                                    new HttpClient()
                            )
                    ),
                    adViewBuilder,
                    adViewAttributes,
                    callback,
                    nativeAdConfig == null ? null : nativeAdConfig.build()
            );
        }
    }

    private final RecyclerView.Adapter wrappedAdapter;
    private final PlacedAds placedAds;
    private final StreamAdSource adSource;
    /**
     * One object with three roles: data observer on the wrapped adapter, ad-pool listener passed
     * to adSource.loadAd, and listener of viewPositionTracker.
     */
    private final DataChangeObserver updateDispatcher;

    private StreamNativeAdCallback adEventCallback;
    private final Loader.Loadable loadable;
    /**
     * Created lazily by getLoader and set back to null by destroy, so a later loadAd creates a new
     * one.
     */
    private Loader loader;

    private final NativeAdView.Builder adViewBuilder;
    private final NativeAdView.Attributes adViewAttributes;

    private final ViewPositionTracker viewPositionTracker;

    public StreamAdRecyclerAdapter(Context context,
                                   RecyclerView.Adapter adapter,
                                   String adUnitId,
                                   NativeAdView.Builder adViewBuilder,
                                   NativeAdView.Attributes adViewAttributes,
                                   StreamNativeAdCallback eventCallback,
                                   NativeAdConfig nativeAdConfig) {
        this(adapter,
                new TargetAdsPositions(AdUnitStorage.getInstance(adUnitId, AdType.NATIVE)),
                StreamAdSource.getInstance(context, adUnitId),
                new StreamAdSettingsLoadable(
                        context,
                        AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                        new HandshakeCall(
                                adUnitId,
                                NativeMediationAdapterRegistry.getAvailableAdapters(),
                                AdType.NATIVE,
                                AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                                new HttpClient()
                        )
                ),
                adViewBuilder,
                adViewAttributes,
                eventCallback,
                nativeAdConfig);
    }

    StreamAdRecyclerAdapter(@NonNull RecyclerView.Adapter adapter,
                            @NonNull TargetAdsPositions targetAdsPositions,
                            @NonNull StreamAdSource pool,
                            @NonNull Loader.Loadable loadable,
                            @NonNull NativeAdView.Builder adViewBuilder,
                            NativeAdView.Attributes adViewAttributes,
                            StreamNativeAdCallback adEventCallback,
                            NativeAdConfig nativeAdConfig) {
        this.wrappedAdapter = adapter;
        // A dynamic template is selected only by identity with DynamicNativeAdView.BUILDER; any
        // other builder turns it off.
        pool.setDynamicTemplate(adViewBuilder == DynamicNativeAdView.BUILDER);
        pool.setNativeAdConfig(nativeAdConfig);
        this.adSource = pool;

        this.placedAds = new PlacedAds(pool, targetAdsPositions);
        this.updateDispatcher = new DataChangeObserver();
        this.viewPositionTracker = new ViewPositionTracker(updateDispatcher);

        this.adViewAttributes = adViewAttributes;
        this.adViewBuilder = adViewBuilder;
        this.adEventCallback = adEventCallback;
        this.loadable = loadable;

        // Registering here makes every change in the wrapped adapter pass through
        // updateDispatcher, which updates PlacedAds before it notifies this adapter. The count is
        // seeded at the end so getItemCount is correct before the first change arrives.
        wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
        setHasStableIdsInternal(wrappedAdapter.hasStableIds());
        placedAds.setWrappedItemCount(wrappedAdapter.getItemCount());
    }

    /**
     * Walks the view tree depth-first, clearing the adView itself, every nested group and every
     * leaf. Rendering into a recycled view therefore starts with no click handling left from the
     * ad it showed before.
     */
    private static void clearClickListeners(@NonNull ViewGroup adView) {
        clearClickListener(adView);
        for (int i = adView.getChildCount() - 1; i >= 0; i--) {
            final View child = adView.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearClickListeners((ViewGroup) child);
            } else if (child != null) {
                clearClickListener(child);
            }
        }
    }

    private static void clearClickListener(@NonNull View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    public void loadAd() {
        getLoader().startLoading(loadable, this);
    }

    public void destroy() {
        if (loader != null) {
            loader.release();
            loader = null;
        }

        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        placedAds.release();
    }

    public void dump() {
        dump(new StreamAdRecyclerAdapter.LogPrinter(), "  ");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The tracker must be attached for getVisibleRange to return a range; without one,
        // notifyVisibleRange posts nothing and ads are not placed.
        viewPositionTracker.attach(recyclerView);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        viewPositionTracker.detach();
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return placedAds.getAdjustedCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;

        if (viewType >= BASE_AD_TYPE && viewType <= BASE_AD_TYPE + 9) { // if it's within the ads range
            NativeAdView nativeAdView = this.adViewBuilder.createAdView(parent.getContext(), parent);
            if (adViewAttributes != null) {
                nativeAdView.setAttributes(adViewAttributes);
            }
            holder = new AdViewHolder(nativeAdView);
        } else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NativeAd nativeAd = placedAds.getAdAt(position);
        if (nativeAd != null) {
            NativeAdView adView = (NativeAdView) holder.itemView;
            clearClickListeners(adView);
            nativeAd.renderAdView(adView);
        } else {
            // Non-ad rows are bound by the wrapped adapter at its own position, which PlacedAds
            // derives from the adjusted one.
            wrappedAdapter.onBindViewHolder(holder, placedAds.getOriginalPosition(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Ad rows ignore payloads and are rendered again in full.
        if (placedAds.isAdPosition(position)) {
            onBindViewHolder(holder, position);
        } else {
            wrappedAdapter.onBindViewHolder(holder, placedAds.getOriginalPosition(position), payloads);
        }
    }

    @Override
    public int getItemViewType(int position) {
        StreamNativeAd nativeAd = placedAds.getAdAt(position);
        // A position holding an ad never reaches the wrapped adapter's getItemViewType.
        return nativeAd != null
                ? nativeAd.adType + BASE_AD_TYPE
                : wrappedAdapter.getItemViewType(placedAds.getOriginalPosition(position));
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        setHasStableIdsInternal(hasStableIds);
        // RecyclerView.Adapter refuses to change the stable-ids flag while observers are
        // registered, so the observer is removed around the call on the wrapped adapter and then
        // put back.
        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        wrappedAdapter.setHasStableIds(hasStableIds);
        wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
    }

    @Override
    public long getItemId(int position) {
        long itemId;
        // Ids follow the wrapped adapter: without its stable ids every row reports -1. With them,
        // an ad's id is its negated identity hash, so the same ad object keeps the same id while
        // it stays placed.
        if (!wrappedAdapter.hasStableIds()) {
            itemId = -1;
        } else {
            NativeAd nativeAd = placedAds.getAdAt(position);
            itemId = nativeAd != null
                    ? -System.identityHashCode(nativeAd)
                    : wrappedAdapter.getItemId(placedAds.getOriginalPosition(position));
        }
        return itemId;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // AdViewHolder marks ad rows; lifecycle callbacks for them use the base adapter defaults,
        // and every other holder goes to the wrapped adapter.
        return holder instanceof AdViewHolder
                ? super.onFailedToRecycleView(holder)
                : wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewRecycled(holder);
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    private void setHasStableIdsInternal(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    private Loader getLoader() {
        if (loader == null) {
            loader = new Loader("ExampleAds_RecyclerAdAdapter_Loader");
        }
        return loader;
    }

    private void dump(Printer pw, String prefix) {
        pw.println(prefix + this + " @ " + SystemClock.elapsedRealtime());
        viewPositionTracker.dump(pw, prefix + "  ");
        adSource.dump(pw, prefix + "  ");
        placedAds.dump(pw, prefix + "  ");
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // The cast means the loadable passed to startLoading must be a StreamAdSettingsLoadable.
        // Pool settings are applied only when the handshake returned them; the ad load runs in
        // either case.
        StreamAdSettingsLoadable handshakeLoadable = (StreamAdSettingsLoadable) loadable;
        InFeedAdPoolSettings settings = handshakeLoadable.getInFeedAdPoolSettings();
        if (settings != null) {
            adSource.setSettings(settings.adUnitTtlMillis, settings.capacity);
        }
        adSource.loadAd(adEventCallback, updateDispatcher);
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException e) {
        // Server errors are logged by message alone; other I/O errors also log their stack trace.
        if (e instanceof ServerException) {
            Logger.error(e.getMessage());
        } else {
            Logger.error(e.getMessage(), e);
        }
        if (adEventCallback != null) {
            adEventCallback.onStreamAdLoadFailed();
        }
    }

    private static class LogPrinter implements Printer {
        @Override
        public void println(String x) {
            Log.d("Dump", x);
        }
    }

    public void setStreamNativeAdCallback(@NonNull StreamNativeAdCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Maps a position in this adapter to the wrapped adapter's position.
     */
    public int getOriginalPosition(int position) {
        return placedAds.getOriginalPosition(position);
    }

    private class DataChangeObserver extends RecyclerView.AdapterDataObserver implements StreamAdSource.AdPoolListener, ViewPositionTracker.Listener {

        @Override
        public void onChanged() {
            // A full change first refreshes the count and rebuilds the placement. The operations
            // computed for the visible range are not applied, since the notifyDataSetChanged that
            // follows redraws every row.
            placedAds.setWrappedItemCount(wrappedAdapter.getItemCount());
            placedAds.rebuild();
            VisibleRange range = viewPositionTracker.getVisibleRange();
            if (range != null) {
                placedAds.computeOperations(range);
            }
            StreamAdRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (itemCount < 1) {
                return;
            } else {
                placedAds.setWrappedItemCount(wrappedAdapter.getItemCount());
                // Both ends are mapped separately, so the changed span also covers ads placed in
                // between. If wrapped positions 2 and 4 map to 2 and 5, four rows starting at 2
                // are marked changed.
                final int end = placedAds.getAdjustedPosition(positionStart + itemCount - 1);
                final int start = placedAds.getAdjustedPosition(positionStart);
                final int value = end - start + 1;
                StreamAdRecyclerAdapter.this.notifyItemRangeChanged(start, value);
                notifyVisibleRange(viewPositionTracker.getVisibleRange());
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount < 1) {
                return;
            } else {
                placedAds.setWrappedItemCount(wrappedAdapter.getItemCount());
                // Only the start of the inserted run is mapped; the run is reported as itemCount
                // rows from there, and rows from that point onward are then marked changed.
                final int positionToInsert = placedAds.getAdjustedPosition(positionStart);
                StreamAdRecyclerAdapter.this.notifyItemRangeInserted(positionToInsert, itemCount);
                StreamAdRecyclerAdapter.this.notifyItemRangeChanged(positionToInsert, placedAds.getAdjustedCount());
                notifyVisibleRange(viewPositionTracker.getVisibleRange());
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount < 1) {
                return;
            } else {
                placedAds.setWrappedItemCount(wrappedAdapter.getItemCount());
                final int positionToRemove = placedAds.getAdjustedPosition(positionStart);
                // rebuild's return value is added to the removed count. Removing 3 wrapped items
                // when rebuild returns 1 reports 4 removed rows at the mapped start.
                final int adDiff = placedAds.rebuild();
                StreamAdRecyclerAdapter.this.notifyItemRangeRemoved(positionToRemove, itemCount + adDiff);
                StreamAdRecyclerAdapter.this.notifyItemRangeChanged(positionToRemove, placedAds.getAdjustedCount());
                notifyVisibleRange(viewPositionTracker.getVisibleRange());
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {

            notifyVisibleRange(viewPositionTracker.getVisibleRange());
            // Positions are mapped to adjusted ones. A single-item move with no ad between its ends
            // maps to notifyItemMoved; other moves fall back to a full refresh.
            if (fromPosition != toPosition) {
                final int adjustedFrom = placedAds.getAdjustedPosition(fromPosition);
                final int adjustedTo = placedAds.getAdjustedPosition(toPosition);
                // Equal distances mean no ad shifts between the two ends. A move from 2 to 5
                // mapped to 2 and 5 becomes notifyItemMoved(2, 5); if it maps to 2 and 6, the
                // whole list is refreshed instead.
                if (itemCount == 1 && adjustedTo - adjustedFrom == toPosition - fromPosition) {
                    StreamAdRecyclerAdapter.this.notifyItemMoved(adjustedFrom, adjustedTo);
                } else {
                    StreamAdRecyclerAdapter.this.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onAdsLoaded() {
            notifyVisibleRange(viewPositionTracker.getVisibleRange());
        }

        @Override
        public void onVisibleRangeChanged(VisibleRange range) {
            notifyVisibleRange(range);
        }

        /**
         * Operations are computed when the posted runnable runs, not when it is posted, so they
         * reflect PlacedAds at that moment; a null range means the tracker is not attached, and
         * nothing is posted.
         */
        private void notifyVisibleRange(final VisibleRange range) {
            if (range != null) {
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        final List<PlacedAdOperation> operations = placedAds.computeOperations(range);
                        for (PlacedAdOperation operation : operations) {
                            operation.applyTo(StreamAdRecyclerAdapter.this);
                        }
                    }
                });
            }
        }
    }
}
