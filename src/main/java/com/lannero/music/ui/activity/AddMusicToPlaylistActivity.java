/*
 * Lists the user's playlists page by page in a RecyclerView, alongside shortcut rows for
 * collected, downloaded and recently played music and a search entry. loadData posts the account
 * number and current page to the user playlist endpoint, but only while isLoadMore is true. A
 * reply holding a full page advances the page counter for the next scroll-triggered load. onResume
 * and the adapter's onRefresh both reset to page 1, so the next reply replaces the list instead of
 * appending to it.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.playlist.AllPlaylistBean;
import com.lannero.music.bean.playlist.AllPlaylistData;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.AddMusicToPlaylistAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;
import com.lannero.music.util.DataManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AddMusicToPlaylistActivity extends PlayingBarActivity implements AddMusicToPlaylistAdapter.OnRefreshListener {

    private RelativeLayout layout_search;
    private View cl_collection;

    private View cl_download;

    private View cl_recent;

    private RelativeLayout toolbar_back;

    private LinearLayout progressContainer;

    private LinearLayout NoneLayout;

    private RecyclerView rv_playlist;

    private AddMusicToPlaylistAdapter playListListAdapter;

    private List<AllPlaylistData> mPlaylistListItems;

    /**
     * One-based page number sent with the next request; reset to 1 on resume and refresh, and
     * advanced only after a full page arrives.
     */
    private int AllPlaylistPage = 1;
    /**
     * Expected page size: a reply with exactly 20 items is taken to mean more may follow. For
     * example, 45 playlists arrive as 20, 20 and 5, and the third reply stops further loading.
     */
    private int total = 20;
    /**
     * Gate for loadData; after a short page it is false, so scroll-triggered loads send nothing
     * until onResume or onRefresh sets it again.
     */
    private boolean isLoadMore = true;
    // Only the response to the most recent request is applied.
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        super.findViews();

        layout_search = (RelativeLayout) findViewById(R.id.layout_search);
        // This activity is the click listener for all five views; onClick dispatches on view id
        // after the superclass handling.
        layout_search.setOnClickListener(this);

        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(this);
        cl_collection = findViewById(R.id.cl_collection);
        cl_collection.setOnClickListener(this);
        cl_download = findViewById(R.id.cl_download);
        cl_download.setOnClickListener(this);
        cl_recent = findViewById(R.id.cl_recent);
        cl_recent.setOnClickListener(this);

        rv_playlist = (RecyclerView) findViewById(R.id.rv_playlist);

        NoneLayout = (LinearLayout) findViewById(R.id.ID_lyNone);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_playlist.setLayoutManager(layoutManager);

        mPlaylistListItems = new ArrayList<>();
        // The adapter holds the same list object that loadData fills, so the list is cleared and
        // appended to in place, never replaced. The last argument registers this activity for
        // onRefresh.
        playListListAdapter = new AddMusicToPlaylistAdapter(this, mPlaylistListItems, rv_playlist, this);
        rv_playlist.setAdapter(playListListAdapter);

        // The load-more callback just asks for the next page; while isLoadMore is false the call
        // does nothing.
        rv_playlist.addOnScrollListener(new RecyclerViewLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d("xxcvb", "rv_playlist: ");
                loadData();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen reloads from page 1, and the first reply clears the rows shown
        // before.
        AllPlaylistPage =1;
        isLoadMore =true;
        loadData();
    }

    @Override
    public void onRefresh() {
        AllPlaylistPage =1;
        isLoadMore =true;
        Log.d("zcbn", "onRefresh: ");
        loadData();
    }

    private void showProgress(boolean show) {
        // The progress view and the list are shown exclusively: one visible, the other gone.
        progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        rv_playlist.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void loadData() {

        if (isLoadMore) {
            // Incrementing before sending makes the seq captured by any earlier in-flight request
            // stale, so its reply is dropped by the checks below.
            final int seq = ++requestSeq;
            String url = HttpHelper.getUserPlaylistUrl();
            RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
            requestPlaylistBean.setAccountNo(DataManager.getInstance().getAccountno());
            requestPlaylistBean.setPage(AllPlaylistPage);
            OkHttpClientManager.gsonPostRequestForRaw(url, "ALL_PLAYLIST", new Gson().toJson(requestPlaylistBean), new OkHttpClientManager.GsonResultCallback<AllPlaylistBean>() {
                @Override
                public void onError(Call call, Exception e, int responseCode) {
                    if (seq != requestSeq) {
                        return;
                    }
                    Log.e("loadData", "code: " + responseCode);
                    showProgress(false);
                    // On error the empty view appears only if nothing is loaded yet; an error on a
                    // later page keeps the rows already shown.
                    if (mPlaylistListItems.size() == 0) {
                        NoneLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResponse(Call call, AllPlaylistBean playlistListBean) {
                    if (seq != requestSeq) {
                        return;
                    }
                    showProgress(false);
                    if (playlistListBean != null) {
                        if (playlistListBean.getResult() == 0) {
                            if ((playlistListBean.getData() != null)) {
                                NoneLayout.setVisibility(View.GONE);
                                // Page 1 replaces the list and later pages append. Clearing here
                                // rather than before the request keeps old rows visible until the
                                // new page arrives.
                                if (AllPlaylistPage == 1) {
                                    mPlaylistListItems.clear();
                                }
                                // A 20-item reply moves AllPlaylistPage from 1 to 2 and keeps
                                // loading on. A 7-item reply leaves the page unchanged and turns
                                // loading off.
                                if (total == playlistListBean.getData().size()) {
                                    AllPlaylistPage++;
                                    isLoadMore = true;
                                } else {
                                    isLoadMore = false;
                                }
                                mPlaylistListItems.addAll(playlistListBean.getData());
                                playListListAdapter.notifyDataSetChanged();
                            } else {
                                // A successful reply with null data shows the empty view, whatever
                                // is already listed.
                                NoneLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            NoneLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (mPlaylistListItems.size() == 0) {
                        NoneLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
        }


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Ids not listed here get only the superclass handling.
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.cl_collection:
                UIHelper.startCollectedMusicsActivity(this);
                break;
            case R.id.cl_download:
                UIHelper.startDownloadMusicActivity(this);
                break;
            case R.id.cl_recent:
                UIHelper.startRecentPlayMusicActivity(this);
                break;
            case R.id.layout_search:
                UIHelper.startSearchActvity(this);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_music_to_playlist;
    }
}
