/*
 * Lists album search results for the keyword in target, fetched in pages of 20 by a POST request
 * and appended to items. When idle, searchContent resets paging and starts loadData. loadData's
 * callback drops a response whose keyword no longer matches target and searches again for the
 * current one. isLoading prevents overlapping requests, and the view built by the first
 * onCreateView is kept and reused.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.bean.online.search.Album;
import com.lannero.music.bean.online.search.Albums;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.AlbumsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AlbumsFragment extends SearchResultFragment {
    public static final String TAG = AlbumsFragment.class.getSimpleName();

    public static AlbumsFragment newInstance() {
        return new AlbumsFragment();
    }


    protected List<Album> items = new ArrayList<>();
    private boolean isLoading = false;
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and returned on later calls; onDestroyView detaches it from its old parent so
        // it can be attached again.
        if (rootView == null) {
            rootView = initView(inflater, container);
            initScrollListener();
            adapter = new AlbumsAdapter(getActivity(), items);
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

       // Restores progress and footer state from the items kept across view recreation.
       initData();
    }

    @Override
    protected void loadData() {
        if (!isLoading()) {
            isLoading = true;
            // Captures the keyword this request is for, so the callback can tell whether a newer
            // search has started.
            final String requestKey = target;
            OkHttpClientManager.gsonDFPostRequest(HttpHelper.getSearchUri(1, start, 20),
                    "SearchAlbum",
                    getParams(),
                    new OkHttpClientManager.GsonResultCallback<Albums>() {
                        @Override
                        public void onResponse(Call call, Albums response) {
                            if (!TextUtils.equals(requestKey, target)) {
                                // isLoading is cleared before searchContent, which would otherwise
                                // skip the new search.
                                isLoading = false;
                                searchContent(target);
                                return;
                            }
                            insertNewData(response);
                            // displayData runs while isLoading is still true. A 7-item first page
                            // leaves start at 0 and shows progress, which the showProgress(false)
                            // below then hides.
                            displayData();
                            isLoading = false;
                            setLoaded(true);
                            showProgress(false);
                        }

                        @Override
                        public void onError(Call call, Exception e, int errorCode) {
                            isLoading = false;
                            if (!TextUtils.equals(requestKey, target)) {
                                searchContent(target);
                                return;
                            }
                            showProgress(false);
                        }
                    });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && !isLoaded()) {
            // Searches on becoming visible before any load has finished, unless a request is
            // already running for an unchanged keyword.
            if (!isLoading || !currentKeyword.equals(lastKeyword)) {
                searchContent(currentKeyword);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void insertNewData(Albums albums) {
        totalNum = albums.getTotal();
        items.addAll(albums.getList());
        // A full page of 20 advances start by 20; a shorter page marks the footer finished. For
        // example, 45 results load as 20, 20, 5.
        if (albums.getList().size() == 20) {
            start += 20;
        } else {
            setFooterStatusFinish();
        }
    }

    private void initData() {
        showProgress(false);
        // Refreshes the list when items exist and more may follow, and shows progress when the
        // list is empty and unfinished.
        if (items.size() > 0) {
            if (!isFooterStatusFinish()) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!isFooterStatusFinish()) {
                showProgress(true);
            }
        }
        if (isFooterStatusFinish()) {
            setFooterStatusFinish();
        }
    }

    @Override
    protected void showProgress(boolean showProgress) {
        super.showProgress(showProgress);
        // Updates the result count text with totalNum from the latest response.
        if (progressContainer != null) {
            displayResultNum("为您找到" + totalNum + "个专辑");
        }
    }

    @Override
    protected void displayData() {
        showProgress(start == 0 && isLoading());
        displayListView();
        displayFooterView(items);
    }


    @Override
    public void searchContent(String keyword) {
        // target changes even while a request is in flight; that request's callback then searches
        // again for it.
        this.target = keyword;
        // When idle, clears old results, resets paging to 0 and loads the first page.
        if (!isLoading()) {
            start = 0;
            showProgress(true);
            items.clear();
            setFooterStatusLoading();
            showProgress(true);
            loadData();
        }
    }



    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    protected String getSearchContent() {
        return target;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("key", target);
        return params;
    }


}
