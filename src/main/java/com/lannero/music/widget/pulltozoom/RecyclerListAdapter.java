package com.lannero.music.widget.pulltozoom;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter built from view types: each type is registered with a factory for its
 * holders (addViewType), subclasses tell the type of each position (getViewTypeByPosition) and
 * its item (getItem), and every holder binds its own item.
 */
public abstract class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final SparseArray<ViewHolderFactory<? extends ViewHolder>> factories = new SparseArray<>();

    public <VH extends ViewHolder> void addViewType(int viewType, ViewHolderFactory<VH> factory) {
        factories.put(viewType, factory);
    }

    public abstract int getViewTypeByPosition(int position);

    public abstract Object getItem(int position);

    @Override
    public int getItemViewType(int position) {
        return getViewTypeByPosition(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderFactory<? extends ViewHolder> factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No view holder factory for view type " + viewType);
        }
        return factory.onCreateViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder<Object>) holder).bind(getItem(position), position);
    }

    public interface ViewHolderFactory<VH extends ViewHolder> {
        VH onCreateViewHolder(ViewGroup parent);
    }

    public static abstract class ViewHolder<T> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item, int position);

        public View getRootView() {
            return itemView;
        }
    }
}
