/*
 * Stand-in for the BribeTra SDK's native-ad RecyclerView adapter (class name b_2 as the app imports
 * it). The real one mixes native-ad rows into the content adapter's rows; no native ad is ever
 * filled here, so it is a pure pass-through: every adapter call goes to the content adapter, and
 * data observers are registered on the content adapter, so that the content adapter's own
 * notify...() calls reach the RecyclerView.
 */
package com.bribetra.sdk.nativead.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bribetra.sdk.nativead.a_2;

import java.util.List;

public class b_2<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final Context context;
    private final RecyclerView.Adapter<T> contentAdapter;
    private final a_2 binding;

    public b_2(Context context, RecyclerView.Adapter<T> contentAdapter, a_2 binding) {
        this.context = context;
        this.contentAdapter = contentAdapter;
        this.binding = binding;
        super.setHasStableIds(contentAdapter.hasStableIds());
    }

    @Override
    public int getItemCount() {
        return contentAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return contentAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return contentAdapter.getItemId(position);
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return contentAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        contentAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        contentAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewRecycled(@NonNull T holder) {
        contentAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull T holder) {
        return contentAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull T holder) {
        contentAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull T holder) {
        contentAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        contentAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        contentAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        contentAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        contentAdapter.unregisterAdapterDataObserver(observer);
    }
}
