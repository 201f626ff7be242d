/*
 * Runs artist searches page by page. searchContent resets the list and asks for the first page,
 * and loadData posts each page request, appending its artists to items, which the adapter shows.
 * isLoading keeps a single request in flight, and a generation number captured by each request
 * lets replies from a superseded search be dropped. The root view is built once and reused when
 * the fragment's view is recreated. start, MAX, totalNum, target and the keywords are not declared
 * here.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.bean.online.search.Artist;
import com.lannero.music.bean.online.search.Artists;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.ArtistsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Artist tab of the search results, paged like the album tab: 20 artists per request (search
 * type 2), each page appended; a tapped artist opens the artist's albums.
 */
public class ArtistsFragment extends SearchResultFragment {
    private static final int SEARCH_TYPE_ARTIST = 2;

    protected List<Artist> items = new ArrayList<>();
    private boolean isLoading = false;
    /**
     * Raised whenever a new search replaces a running one; callbacks compare it with the value
     * they captured.
     */
    private int searchGeneration = 0;
    /**
     * Kept past onDestroyView, so the list and its items survive leaving and returning to the tab.
     */
    private View rootView = null;

    public static ArtistsFragment newInstance() {
        return new ArtistsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view, the scroll listener and the adapter; later calls
        // return the same detached view.
        if (rootView == null) {
            rootView = initView(inflater, container);
            initScrollListener();
            adapter = new ArtistsAdapter(getActivity(), items);
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept view must leave its old parent before the next onCreateView returns it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner shows only while nothing is listed yet and a request is pending.
        showProgress(items.isEmpty() && isLoading);
        // Re-applies the finished footer when paging had already ended.
        if (isFooterStatusFinish()) {
            setFooterStatusFinish();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Searches when the tab becomes visible with nothing loaded, unless a request for the same
        // keyword is already running: loading "a" with current "a" does nothing, while current "b"
        // against last "a" searches again.
        if (isVisibleToUser && !isLoaded() && (!isLoading || !currentKeyword.equals(lastKeyword))) {
            searchContent(currentKeyword);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void loadData() {
        // Further calls, such as ones from scrolling, are dropped while a request runs.
        if (isLoading) {
            return;
        }
        isLoading = true;
        final int generation = searchGeneration;
        OkHttpClientManager.gsonDFPostRequest(HttpHelper.getSearchUri(SEARCH_TYPE_ARTIST, start, MAX), "SearchArtist", getParams(),
                new OkHttpClientManager.GsonResultCallback<Artists>() {
                    @Override
                    public void onResponse(Call call, Artists response) {
                        // A stale reply belongs to an earlier keyword; isLoading is left alone
                        // because it now belongs to the newer request.
                        if (generation != searchGeneration) {
                            return;
                        }
                        isLoading = false;
                        totalNum = response.getTotal();
                        // A missing list counts as an empty page, which ends paging.
                        List<Artist> page = response.getList() == null ? new ArrayList<Artist>() : response.getList();
                        items.addAll(page);
                        // A full page means more may follow; a short one ends paging.
                        if (page.size() == MAX) {
                            // With 20 per page, a full page of 20 moves start from 0 to 20, while
                            // a page of 7 marks the list finished.
                            start += MAX;
                        } else {
                            setFooterStatusFinish();
                        }
                        // Marking the tab loaded stops setUserVisibleHint from searching again.
                        setLoaded(true);
                        displayData();
                    }

                    @Override
                    public void onError(Call call, Exception e, int errorCode) {
                        // A stale error is ignored in the same way; a current one leaves start
                        // unchanged, so the next loadData asks for the same page again.
                        if (generation != searchGeneration) {
                            return;
                        }
                        isLoading = false;
                        showProgress(false);
                    }
                });
    }

    @Override
    protected void displayData() {
        showProgress(false);
        displayListView();
        displayFooterView(items);
    }

    @Override
    protected void showProgress(boolean showProgress) {
        super.showProgress(showProgress);
        if (progressContainer != null) {
            // The count text is refreshed with every spinner change and uses totalNum from the
            // last reply.
            displayResultNum("为您找到" + totalNum + "位歌手");
        }
    }

    @Override
    public void searchContent(String keyword) {
        this.target = keyword;
        if (isLoading) {
            // A new search supersedes the request still in flight; its result is ignored.
            searchGeneration++;
            isLoading = false;
        }
        // Always true here, since the block above cleared isLoading; paging restarts from offset 0
        // with an empty list.
        if (!isLoading) {
            start = 0;
            isSearchKeyWord = true;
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
        // The keyword travels as the "key" parameter, while the page offset and size go in the
        // address.
        Map<String, String> params = new HashMap<>();
        params.put("key", target);
        return params;
    }
}
