package com.lannero.music.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannero.music.R;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * A fragment around one RecyclerView in a SwipeRefreshLayout, filled by a MultiTypeAdapter.
 * The layout (getLayoutId) must hold rv_list (the RecyclerView), swipe_refresh_layout and
 * background_layout, the view group a BlurView of the subclass blurs.
 * Subclasses register their item binders on mAdapter and give the layout manager.
 */
public abstract class BaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected MultiTypeAdapter mAdapter;
    protected ViewGroup mBackground;

    /**
     * The fragment's layout, holding the views named above.
     */
    protected abstract int getLayoutId();

    public abstract void setLayoutManager();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void findViews() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mBackground = (ViewGroup) rootView.findViewById(R.id.background_layout);
    }

    @Override
    public void setViewListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void processExtraData() {
        setLayoutManager();
        mAdapter = new MultiTypeAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Pull-to-refresh: redraws the current items; subclasses that reload from the network
     * override this and stop the spinner when their data arrives.
     */
    @Override
    public void onRefresh() {
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
