package com.lannero.music.widget.pulltozoom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull to zoom over a RecyclerView whose first item holds the header container (see
 * PullZoomBaseView). The header holder hands its zoom view and container in when it binds.
 */
public class PullZoomRecyclerView extends PullZoomBaseView<RecyclerView> {

    public PullZoomRecyclerView(Context context) {
        super(context);
    }

    public PullZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRootView.getAdapter() != null && !mRootView.canScrollVertically(-1);
    }

    public RecyclerView getRecyclerView() {
        return mRootView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRootView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRootView.setAdapter(adapter);
    }
}
