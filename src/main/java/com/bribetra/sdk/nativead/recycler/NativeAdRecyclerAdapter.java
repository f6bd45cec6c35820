/*
 * Wraps a content RecyclerView adapter and interleaves native ad rows into its list. Each adapter
 * position is first turned into a layout position by a NativeAdPositionMapper. AdPositions then
 * decides whether that slot is an ad, which is bound from a pool entry through a
 * NativeAdViewHolder, or a content row, which is forwarded to the content adapter at its content
 * index. Observers registered on this adapter are also wrapped in proxies registered on the
 * content adapter, so content changes reach the RecyclerView in wrapped positions. When the mapper
 * places a newly loaded ad, the listener at the bottom reports it as an inserted row.
 */
package com.bribetra.sdk.nativead.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bribetra.sdk.nativead.NativeAdBinding;
import com.bribetra.sdk.nativead.pool.NativeAdLoadingPool;
import com.bribetra.sdk.nativead.pool.PoolEntry;
import com.bribetra.sdk.nativead.position.AdPositions;
import com.bribetra.sdk.nativead.position.NativeAdPositionMapper;
import com.bribetra.sdk.nativead.recycler.helper.NativeAdAdapterHelper;
import com.bribetra.sdk.nativead.recycler.helper.NativeAdPositionTracker;
import com.bribetra.sdk.nativead.recycler.logging.NativeAdRecyclerLogger;
import com.bribetra.sdk.nativead.view.NativeAdViewBinder;
import com.bribetra.sdk.util.ErrorReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the content adapter's holder type; this adapter itself works on plain ViewHolder so it can
 * return both content holders and NativeAdViewHolder instances.
 */
public class NativeAdRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context = null;
    private RecyclerView.Adapter<T> contentAdapter = null;
    private RecyclerView recyclerView = null;
    private NativeAdPositionTracker<T> positionTracker = null;

    private NativeAdAdapterHelper<T> adapterHelper;

    private AdPositions positions = null;
    private NativeAdBinding binding = null;

    private NativeAdPositionMapper positionMapper = null;

    /**
     * Keyed by the outer observer so that unregistering can find the matching proxy and detach it
     * from the content adapter; access is guarded by synchronizing on the map itself.
     */
    private Map<RecyclerView.AdapterDataObserver, ProxyAdapterDataObserver> observerProxies = new HashMap<>();

    /**
     * Rejects any null argument with IllegalArgumentException, then builds the mapper, tracker and
     * helper, all sharing one mapper instance. The loadListener field is already set when it is
     * handed to the mapper, because instance field initializers run before a constructor body.
     */
    public NativeAdRecyclerAdapter(Context context,
                                   RecyclerView.Adapter<T> adapter,
                                   NativeAdBinding binding,
                                   AdPositions positions,
                                   NativeAdLoadingPool loadingPool
    ) {

        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (adapter == null) {
            throw new IllegalArgumentException("adapter must not be null");
        }
        if (positions == null) {
            throw new IllegalArgumentException("positions must not be null");
        }
        if (binding == null) {
            throw new IllegalArgumentException("binding must not be null");
        }
        if (loadingPool == null) {
            throw new IllegalArgumentException("loadingPool must not be null");
        }

        // Memorize the context
        this.context = context;
        // Memorize the ad positions
        this.positions = positions;
        // Memorize the binding
        this.binding = binding;
        // Memorize the content adapter
        this.contentAdapter = adapter;

        // Create the position mapper
        this.positionMapper = new NativeAdPositionMapper(loadingPool, this.positions);
        // Register to push events
        this.positionMapper.setPositionInsertListener(loadListener);

        // Create the position tracker
        this.positionTracker = new NativeAdPositionTracker<>(this.positionMapper);

        // Create the adapter helper
        this.adapterHelper = new NativeAdAdapterHelper<>(this,
            this.positionMapper, this.positionTracker);
    }

    /**
     * Uses the pool returned by NativeAdLoadingPool.getInstance for this context.
     */
    public NativeAdRecyclerAdapter(Context context,
                                   RecyclerView.Adapter<T> contentAdapter,
                                   NativeAdBinding binding,
                                   AdPositions positions
    ) {

        this(
            context, contentAdapter, binding, positions,
            NativeAdLoadingPool.getInstance(context)
        );
    }

    /**
     * Takes ad positions from AdPositions.fromSettings() and then falls through to the shared
     * pool.
     */
    public NativeAdRecyclerAdapter(Context context,
                                   RecyclerView.Adapter<T> contentAdapter,
                                   NativeAdBinding binding
    ) {

        this(context, contentAdapter, binding, AdPositions.fromSettings());
    }

    // RecyclerView.Adapter implementation -----------------------------------------------------------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -42000042 is the view type reserved for native ads
        if (viewType != -42000042) {
            // Create the content view holder
            return this.contentAdapter.onCreateViewHolder(parent, viewType);
        } else {
            // Create the view
            NativeAdViewBinder binder = new NativeAdViewBinder(this.binding);
            // The binder must be inflated before the holder is built, since NativeAdViewHolder
            // takes its item view from getRootView().
            binder.inflate2(this.context, parent);
            // Create it's view holder
            return new NativeAdViewHolder(binder);
        }
    }

    /**
     * RecyclerView calls this payload variant, so all binding happens here. The tracker is told of
     * the position before the mapping and again after binding. Content rows are bound at the
     * content index derived from the layout position, so the content adapter only ever sees its
     * own indices, without ads.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Notify the tracker about the requested position
        this.positionTracker.onPositionRequested(position);
        // Map the position
        int layoutPosition = this.positionMapper.toLayoutPosition(position);

        if (!this.positions.isAdPosition(layoutPosition)) {
            // The raw type lets a plain ViewHolder be passed to an adapter typed on T.
            RecyclerView.Adapter rvAdapter = this.contentAdapter;
            int contentPosition = this.positions.toContentIndex(layoutPosition);
            // Give the content adapter a chance to bind properly
            rvAdapter.onBindViewHolder(holder, contentPosition, payloads);
        } else {
            // Handle the native ad properly
            this.bindNativeAdHolder(holder, layoutPosition);
        }
        this.positionTracker.onPositionBound(position);
    }

    /**
     * Left empty because the payload overload above replaces the default that would call this one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is handled by the variant with payloads
    }

    /**
     * Any failure, including a holder that is not a NativeAdViewHolder, is logged and reported
     * instead of thrown, so the list keeps drawing and the holder keeps whatever it showed before.
     */
    private void bindNativeAdHolder(RecyclerView.ViewHolder holder, int layoutPosition) {
        try {
            NativeAdViewHolder nativeHolder = (NativeAdViewHolder) holder;

            // Retrieve the loaded ad entry for that position
            PoolEntry entry = this.positionMapper.getEntry(layoutPosition);
            // Bind it to the view
            nativeHolder.bind(entry);
        } catch (Throwable t) {
            NativeAdRecyclerLogger.logError("NativeAdRecyclerViewAdapter.onBindNativeAdRecyclerViewViewHolder", t);
            ErrorReporter.report("NativeAdRecyclerViewAdapter.onBindNativeAdRecyclerViewViewHolder", t);
        }
    }

    /**
     * Must map positions exactly as onBindViewHolder does, so that an ad slot gets the reserved ad
     * view type and onCreateViewHolder builds an ad holder for it.
     */
    @Override
    public int getItemViewType(int position) {
        this.positionTracker.onPositionRequested(position);
        // Map the position
        int adapterPosition = this.positionMapper.toLayoutPosition(position);

        if (this.positions.isAdPosition(adapterPosition)) {
            // This is a native ad
            return -42000042;
        } else {
            // Otherwise forward to the content adapter

            int contentPosition = this.positions.toContentIndex(adapterPosition);

            return this.contentAdapter.getItemViewType(contentPosition);
        }
    }

    /**
     * Only false is accepted and passed on; asking for stable ids fails immediately.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        if (hasStableIds) {
            throw new UnsupportedOperationException(
                "Stable id are not supported yet. Contact us if needed.");
        } else {
            super.setHasStableIds(false);
        }
    }

    @Override
    public long getItemId(int position) {
        // The base Adapter returns RecyclerView.NO_ID here.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        int contentCount = this.contentAdapter.getItemCount();
        // Total rows are the content rows plus the ads the mapper counts for that many content
        // rows; for example, 20 content items with a reported ad count of 3 gives 23.
        return contentCount + this.positionMapper.getAdCount(contentCount);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Ad holders are created by this adapter, so only content holders are handed back to the
        // content adapter.
        if (!(holder instanceof NativeAdViewHolder)) {
            ((RecyclerView.Adapter) this.contentAdapter).onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder)) {
            return ((RecyclerView.Adapter) this.contentAdapter).onFailedToRecycleView(holder);
        } else {
            // Returning false tells RecyclerView not to reuse an ad view that could not be
            // recycled.
            return false;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder)) {
            ((RecyclerView.Adapter) this.contentAdapter).onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder)) {
            ((RecyclerView.Adapter) this.contentAdapter).onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Registered with the base first so this adapter's own notify calls reach the observer
        // directly; the proxy additionally relays the content adapter's events.
        super.registerAdapterDataObserver(observer);

        synchronized (this.observerProxies) {
            // Registering the same observer again adds no second proxy.
            if (!this.observerProxies.containsKey(observer)) {
                ProxyAdapterDataObserver proxy = new ProxyAdapterDataObserver<T>(
                    this.positions, this.positionMapper, this.contentAdapter, observer);
                this.observerProxies.put(observer, proxy);
                this.contentAdapter.registerAdapterDataObserver(proxy);
            }
        }
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);

        synchronized (this.observerProxies) {
            // Removing an observer that was never registered finds no proxy and leaves the content
            // adapter untouched.
            ProxyAdapterDataObserver proxy = this.observerProxies.remove(observer);
            if (proxy != null) {
                this.contentAdapter.unregisterAdapterDataObserver(proxy);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The content adapter is told first; the helper then receives the same RecyclerView, and
        // detaching clears it again.
        this.contentAdapter.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.adapterHelper.setRecyclerView(this.recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.contentAdapter.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        this.adapterHelper.setRecyclerView(null);
    }

    // Proxied AdapterDataObserver implementation

    private static class ProxyAdapterDataObserver<T extends RecyclerView.ViewHolder>
        extends RecyclerView.AdapterDataObserver {

        private AdPositions positions = null;
        private NativeAdPositionMapper positionMapper = null;
        private RecyclerView.Adapter<T> contentAdapter = null;
        private RecyclerView.AdapterDataObserver observer = null;

        /**
         * Keeps the outer observer plus what it needs to turn content positions into adapter
         * positions.
         */
        public ProxyAdapterDataObserver(AdPositions positions,
                                        NativeAdPositionMapper positionMapper,
                                        RecyclerView.Adapter<T> contentAdapter,
                                        RecyclerView.AdapterDataObserver observer) {
            this.positions = positions;
            this.positionMapper = positionMapper;
            this.contentAdapter = contentAdapter;
            this.observer = observer;
        }

        @Override
        public void onChanged() {
            this.observer.onChanged();
        }

        /**
         * Changed ranges collapse into a full onChanged, so no position arithmetic is needed.
         */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Just notify a compact change
            this.observer.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // Just notify a compact change
            this.observer.onChanged();
        }

        /**
         * By the time this runs the content adapter already holds the new items, so contentCount -
         * itemCount is the count before the insert.
         */
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            int contentCount = this.contentAdapter.getItemCount();

            // Only an append at the end of the content is translated; an insert earlier, e.g. at 3
            // into content grown from 10 to 15 (3 < 10), is reported as onChanged.
            if (positionStart < contentCount - itemCount) {
                // Immutable content: just notify a compact change
                this.observer.onChanged();
            } else {
                // Mutating content: do the math

                // Transform the content position to adapter position
                int baseOffset = this.positionMapper.getAdCount(contentCount - itemCount);
                // For example, content grows from 10 to 15 by appending 5 at 10: if the mapper
                // reports 2 ads for 10 items and 3 for 15, baseOffset is 2, offset is 1, and the
                // observer gets an insert of 6 rows at 12.
                int offset = this.positionMapper.getAdCount(contentCount) - baseOffset;

                // Notify to the client
                this.observer.onItemRangeInserted(positionStart + baseOffset, itemCount + offset);
            }
        }

        /**
         * Removals collapse into a full onChanged, as moves do below.
         */
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Just notify a compact change
            this.observer.onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Just notify a compact change
            this.observer.onChanged();
        }
    }

    // PositionInsertListener implementation ---------------------------------------------------------------------------

    private final NativeAdPositionMapper.PositionInsertListener loadListener
        = new NativeAdPositionMapper.PositionInsertListener() {
        // Called when the mapper places a loaded ad at a layout position. The position is
        // converted back to an adapter position and reported as one inserted row only if it falls
        // inside the current item count; negative or out-of-range results are dropped without
        // notification.
        @Override
        public void onNativeAdInserted(int layoutPosition, PoolEntry poolEntry) {
            int adapterPosition = NativeAdRecyclerAdapter.this.positionMapper
                .toAdapterPosition(layoutPosition);
            if (adapterPosition >= 0 && adapterPosition < NativeAdRecyclerAdapter.this.getItemCount()) {
                NativeAdRecyclerAdapter.this.notifyItemInserted(adapterPosition);
            }
        }
    };
}
