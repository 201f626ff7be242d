package com.lannero.music.ui.adapter.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Paging trigger for a RecyclerView with a LinearLayoutManager or GridLayoutManager, vertical or
 * horizontal: onLoadMore runs when a scroll toward the end shows the last item. Callers guard
 * against overlapping requests themselves.
 */
public abstract class RecyclerViewLoadMoreListener extends RecyclerView.OnScrollListener {

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a scroll toward the end counts; the layout pass after setAdapter reports (0, 0).
        if (!(manager instanceof LinearLayoutManager) || (dx <= 0 && dy <= 0)) {
            return;
        }
        int total = manager.getItemCount();
        if (total > 0 && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= total - 1) {
            onLoadMore();
        }
    }
}
