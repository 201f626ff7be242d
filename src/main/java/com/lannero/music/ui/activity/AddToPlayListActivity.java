/*
 * Lists the user's playlists so the song passed in the "music" extra can be added to one of them,
 * with a button that opens AddPlayListActivity to create a new one. loadData pages through the
 * user playlist endpoint with a page number, a page size of 20, an isLoadMore gate and a
 * per-request sequence number. A broadcast with the single-song-add action closes this screen; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.playlist.AllPlaylistBean;
import com.lannero.music.bean.playlist.AllPlaylistData;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.AddSongToPlayListAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;
import com.lannero.music.util.DataManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AddToPlayListActivity extends TranslucentStatusBarPlayingBarActivity {

    private LinearLayout NoneLayout;
    private LinearLayout progressContainer;

    private RecyclerView rv_playlist;


    private AddSongToPlayListAdapter playListAdapter;

    private List<AllPlaylistData> mPlaylistListItems;


    private View iv_add_playlist;

    private RelativeLayout toolbar_back;

    /**
     * One-based page sent with the next request; advanced only after a full page.
     */
    private int AllPlaylistPage = 1;
    /**
     * Page size: a reply of exactly 20 items means another page may exist.
     */
    private int total = 20;
    /**
     * While false, loadData sends nothing; onResume sets it back to true.
     */
    private boolean isLoadMore = true;
    // Only the response to the most recent request is applied.
    private int requestSeq = 0;

    @Override
    public void findViews() {
        super.findViews();
        NoneLayout = (LinearLayout) findViewById(R.id.ID_lyNone);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        rv_playlist = (RecyclerView) findViewById(R.id.rv_playlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_playlist.setLayoutManager(layoutManager);

        mPlaylistListItems = new ArrayList<>();

        Intent intent = getIntent();
        // The song arrives as a Serializable extra and is handed to the adapter; if the extra is
        // absent, the adapter receives null.
        RMusic rMusic = (RMusic) intent.getSerializableExtra("music");

        playListAdapter = new AddSongToPlayListAdapter(this, mPlaylistListItems, rMusic);
        rv_playlist.setAdapter(playListAdapter);

        iv_add_playlist = findViewById(R.id.iv_add_playlist);
        iv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result, so onActivityResult receives code 434 when a playlist is
                // created.
                UIHelper.startAddPlayListActivityForResult(AddToPlayListActivity.this);
            }
        });

        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so rv_playlist must already be set by then or this call
        // throws.
        rv_playlist.addOnScrollListener(new RecyclerViewLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.music.playlist.single.song.add");
        // Registered for the whole life of the activity, so an add broadcast arriving at any time
        // closes it; onDestroy removes it.
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This re-enables loading and restarts from page 1, so the page 1 response clears the
        // list before adding.
        AllPlaylistPage = 1;
        isLoadMore = true;
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 434: a new playlist was created
        if (434 == resultCode) {
            // This request uses whatever page and gate are current. onResume runs right after and
            // sends a page 1 request, whose higher seq makes this reply ignored.
            loadData();
        }
    }

    private void showProgress(boolean show) {
        progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        rv_playlist.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void loadData() {

        if (isLoadMore) {
            // Bumping the counter here makes any older in-flight reply fail the seq checks below.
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
                    // On error the empty view is shown even when rows from earlier pages are
                    // listed.
                    NoneLayout.setVisibility(View.VISIBLE);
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
                                // Page 1 replaces the list; later pages append to it.
                                if (AllPlaylistPage == 1) {
                                    mPlaylistListItems.clear();
                                }
                                // A 20-item reply moves the page from 1 to 2 and keeps loading on.
                                // A 12-item reply turns loading off until the next onResume.
                                if (total == playlistListBean.getData().size()) {
                                    AllPlaylistPage++;
                                    isLoadMore = true;
                                } else {
                                    isLoadMore = false;
                                }
                                mPlaylistListItems.addAll(playlistListBean.getData());
                                playListAdapter.notifyDataSetChanged();
                            } else {
                                NoneLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            NoneLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (mPlaylistListItems.size() == 0) {
                        // A null reply shows the empty view only when nothing has been loaded.
                        NoneLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Built at field initialization, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                // The only handled action closes this screen; any other action is ignored.
                case "com.lannero.music.playlist.single.song.add":
                    finish();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_play_list;
    }
}
