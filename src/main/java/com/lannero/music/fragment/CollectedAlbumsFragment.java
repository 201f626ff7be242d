/*
 * Lists collected albums in a ListView, paging through the collection endpoint 300 items at a
 * time. initData runs on every onResume: it resets the offset, fetches the first page and replaces
 * the list. Scrolling to the bottom calls loadMore, which appends the next page, only while the
 * footer is in loading mode and no page request is pending. Both use request, which builds the URL
 * from start and pageCount, and both advance start by pageCount on success. A page shorter than
 * pageCount switches the footer to finish mode, which stops further paging.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.CollectedAlbum;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.ListFooter;
import com.lannero.music.ui.adapter.CollectedAlbumsAdapter;
import com.lannero.music.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CollectedAlbumsFragment extends BaseFragment {
    private static final String TAG = CollectedAlbumsFragment.class.getSimpleName();
    private BaseAdapter adapter;
    private ListView listView;
    private LinearLayout progressContainer;
    private List<CollectedAlbum> mCollectedAlbums = new ArrayList<CollectedAlbum>();
    /**
     * Offset of the next page: 0 before the first page, then 300, 600 and so on.
     */
    private int start;
    /**
     * Set while a loadMore request is pending so repeated idle scroll events cannot start a second
     * one; it is cleared on both success and error.
     */
    private boolean loadingMore;
    private final int pageCount = 300;
    protected ListFooter footer;

    public static CollectedAlbumsFragment newInstance() {
        return new CollectedAlbumsFragment();
    }

    @Override
    public void findViews() {
        progressContainer = (LinearLayout) rootView.findViewById(R.id.progress_container);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        footer = ListFooter.initListFooter(getActivity(), listView);
        // The footer starts in finish mode, so no paging can start until a full first page
        // arrives.
        footer.setFinishMode();
        adapter = new CollectedAlbumsAdapter(getActivity(), mCollectedAlbums);
        listView.setAdapter(adapter);
        showProgress(true);
    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void processExtraData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated, but a new scroll
        // listener is set each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collected_albums, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastVisibleIndex = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 这是当“停止”时的状态。（常量的值 == 0）
                if (scrollState == SCROLL_STATE_IDLE) {
                    //刚好看到底部
                    if (lastVisibleIndex == adapter.getCount()) {
                        if (footer.getStatus().equals(ListFooter.Status.loading) && !loadingMore) {
                            loadMore();
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from offset 0 and discards any pages loaded before.
        initData();
    }

    private void showProgress(boolean show) {
        progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void initData() {
        start = 0;
        request(new OkHttpClientManager.GsonResultCallback<List<CollectedAlbum>>() {
            @Override
            public void onError(Call request, Exception e, int id) {
                showProgress(false);
            }

            @Override
            public void onResponse(Call call, List<CollectedAlbum> response) {
                // A full page of 300 keeps loading mode; for example, 120 items switch to finish
                // mode, so no further page is requested.
                if (response.size() < pageCount) {
                    footer.setFinishMode();
                } else {
                    footer.setLoadingMode();
                }
                // Clearing before adding replaces earlier results instead of appending to them.
                mCollectedAlbums.clear();
                mCollectedAlbums.addAll(response);
                start += pageCount;
                displayListView();
            }
        });
    }

    public void loadMore() {
        loadingMore = true;
        request(new OkHttpClientManager.GsonResultCallback<List<CollectedAlbum>>() {
            @Override
            public void onError(Call request, Exception e, int id) {
                // On error only the flag is cleared and the footer mode is kept, so the next idle
                // scroll at the bottom retries the same offset.
                loadingMore = false;
            }

            @Override
            public void onResponse(Call call, List<CollectedAlbum> response) {
                if (response.size() < pageCount) {
                    footer.setFinishMode();
                } else {
                    footer.setLoadingMode();
                }
                loadingMore = false;
                mCollectedAlbums.addAll(response);
                start += pageCount;
                displayListView();
            }
        });
    }


    public void request(OkHttpClientManager.GsonResultCallback<List<CollectedAlbum>> callback) {

        // Both paths send the same request tag; only start changes between pages.
        String getAlbumCollecionUrl = HttpHelper.getAlbumCollecionUrl(start, pageCount);
        OkHttpClientManager.gsonDFGetRequest(getAlbumCollecionUrl, "getCollectionAlbum", callback);
    }

    private void displayListView() {
        showProgress(false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
