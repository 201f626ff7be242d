/*
 * Shows the track list of either an album or a user playlist, chosen by the "type" extra, and
 * reloads it whenever a song is added to or removed from a playlist. processExtraData reads the id
 * and the type and starts one of two network loads. Each load's callback clears and refills
 * musicList, which the MusicsAdapter was built with, and then notifies the adapter. The broadcast
 * receiver is registered in onCreate and unregistered in onDestroy, and it repeats the same
 * type-based choice of loader. The callbacks use the adapter, list view and empty-state text that
 * findViews sets up, so findViews must have run before any load.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.Disk;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.playlist.DetailPlaylistBean;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.bean.playlist.TracksInfo;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.ui.adapter.MusicsAdapter;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.DataManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Description:根据类型不同 进入 专辑曲目列表 或者自定义歌单详情列表
 */
public class ChooseMusicTOPlaylistActivity extends TranslucentStatusBarPlayingBarActivity {
    private String TAG  = "ChooseMusicTOPlaylistActivity";
    private ListView listView;
    /**
     * Filled in place by both loaders and handed to the adapter in findViews. Each refill clears
     * it first, so a reload replaces the rows instead of appending to them.
     */
    private List<RMusic> musicList = new ArrayList<>();
    private MusicsAdapter adapter;
    /**
     * Holds the album id when type is 0 and the playlist id when type is 1. It is read from the
     * "contentId" extra and is 0 when the extra is absent.
     */
    private long contentId;
    private int type = 0 ;// 0 表示专辑  1表示歌单
    /**
     * Guards both loaders, which start a request only while this is false. False is the only value
     * this class ever assigns to it, so every trigger sends a fresh request.
     */
    private boolean isLoaded = false;
    private RelativeLayout toolbar_back;
    private TextView TV_title;
    private TextView TV_None;
    protected LinearLayout progressContainer;
    private LoginPopupWindow loginPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        // Both actions lead to the same reload in myBroadcastReceiver, so the open list tracks
        // songs added to or removed from a playlist elsewhere.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.lannero.music.playlist.single.song.add");
        mIntentFilter.addAction("com.lannero.music.playlist.single.song.delete");
        registerReceiver(myBroadcastReceiver, mIntentFilter);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the receiver would outlive this
        // activity and Android would report it as leaked.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void findViews() {
        super.findViews();
        listView =  findViewById(android.R.id.list);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back); // 自定义的toolbar
        toolbar_back.setOnClickListener(this);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);

        TV_title = findViewById(R.id.ID_titleTV);
        TV_title.setText(currentPlaylistName);
        TV_None = (TextView) findViewById(R.id.ID_None);


        initScrollListener();
        pg = new WxLoginProgressDialog(ChooseMusicTOPlaylistActivity.this);
        loginPopupWindow = new LoginPopupWindow(ChooseMusicTOPlaylistActivity.this,background_layout,pg);

        // Later loads only change musicList and call notifyDataSetChanged. They never replace the
        // adapter.
        adapter = new MusicsAdapter(this, musicList,listView,loginPopupWindow);
        listView.setAdapter(adapter);


    }

    @Override
    public void processExtraData() {
        super.processExtraData();

        contentId = getIntent().getLongExtra("contentId", 0);
        type = getIntent().getIntExtra("type", 0);
        // Any type other than 0 or 1 loads nothing and leaves the list empty. The empty-state text
        // is hidden for albums because only the playlist loader ever shows it.
        if (type == 0 ){
            // 专辑
            loadAlbumData();
            TV_None.setVisibility(View.GONE);
        }else if (type == 1){
                loadPlaylistDetail();
        }
    }

    /**
     * Reloads with the contentId and type that processExtraData stored, so it depends on that
     * method having run first.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "com.lannero.music.playlist.single.song.add":
                case "com.lannero.music.playlist.single.song.delete":
                    if (type == 0 ){
                        loadAlbumData();
                    }
                    else if (type == 1){
                        loadPlaylistDetail();
                    }
                    break;
            }

        }
    };
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back button is handled here. Other views get just the base class handling.
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
        }
    }


    protected void initScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {// 当不滚动时
                    // For example, with 20 rows, stopping while position 19 is visible gives 19 >=
                    // 19, which is the end-of-list case.
                    int lastVisibleItem = listView.getLastVisiblePosition();
                    if (lastVisibleItem >= listView.getCount() - 1) {

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Swaps the spinner and the list so that only one of them is visible. It does nothing if the
     * layout has no progress_container.
     */
    protected void showProgress(boolean show) {
        if (progressContainer != null) {
            progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            listView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 加载专辑 列表数据
     */
     private void loadAlbumData() {
            if (!isLoaded) {
                showProgress(true);
                String url  = HttpHelper.getAlbumDetailUri(contentId);
                Log.e(TAG, "loadData:  getAlbumDetailUri "+url );

                OkHttpClientManager.gsonDFGetRequest(url, "getAlbumDetailRequest"+HttpHelper.getApikey(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
                    @Override
                    public void onError(Call call, Exception e, int code) {
                        // On failure the list keeps its previous rows and only the spinner is
                        // removed.
                        showProgress(false);
                        }

                    @Override
                    public void onResponse(Call call, AlbumDetail response) {
                        // The list is cleared even when the response is null, so a null body ends
                        // with an empty list.
                        musicList.clear();
                        if (response != null) {
                            List<Disk> disks = response.getDisks();
                            if (disks != null) {
                                // 专辑一般有多张光碟
                                for (Disk disk : disks) {
                                    List<RMusic> musics = disk.getMusics();
                                    // Songs from all discs are flattened in disc order. For
                                    // example, discs of 10 and 8 tracks give 18 rows, with the
                                    // second disc's songs at positions 10 to 17.
                                    for (RMusic music : musics) {
                                        musicList.add(music);
                                    }
                                }

                            }
                            isLoaded = false;
                        }
                        adapter.notifyDataSetChanged();
                        showProgress(false);
                    }
                });
            }
        }
    /**
     * 加载歌单详情页数据
     */
    private void loadPlaylistDetail() {
                if (!isLoaded) {
                    // Unlike the album loader, this path does not turn the spinner on, yet
                    // onResponse still turns it off.
                    String Url = HttpHelper.getUserPlaylistDetaillUrl() ;

                    // The POST body is this bean serialized as JSON: the playlist id as a string
                    // plus the account number from DataManager.
                    RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
                    requestPlaylistBean.setPlaylistID(String.valueOf(contentId));
                    requestPlaylistBean.setAccountNo(DataManager.getInstance().getAccountno());
                    OkHttpClientManager.gsonPostRequestForRaw(Url, "DETAIL_PLAYLIST",
                            new Gson().toJson(requestPlaylistBean),new OkHttpClientManager.GsonResultCallback<DetailPlaylistBean>() {
                        @Override
                        public void onError(Call call, Exception e, int code) {
                            // Failure changes neither the spinner nor the empty-state text, so the
                            // previous rows stay visible.
                            Log.e("loadData", "code: " + code);
                            isLoaded = false;
                        }

                        @Override
                        public void onResponse(Call call, DetailPlaylistBean response) {
                            showProgress(false);
                            Log.e("loadData", "onResponse: " + response);
                            musicList.clear();
                            // A missing body, a null track list and an empty track list all show
                            // the empty-state text; the adapter is notified in every case.
                            if (response == null || response.getData() == null
                                    || response.getData().getTracksInfo() == null) {
                                TV_None.setVisibility(View.VISIBLE);
                            } else if (response.getData().getTracksInfo().size() == 0) {
                                TV_None.setVisibility(View.VISIBLE);
                            } else {
                                TV_None.setVisibility(View.GONE);
                                for (TracksInfo tracksInfo : response.getData().getTracksInfo()) {
                                    // Each TracksInfo is converted to an RMusic, so the adapter
                                    // handles the same row type as it does for albums.
                                    RMusic rMusic = new RMusic(tracksInfo);
                                    musicList.add(rMusic);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_music_to_playlist;
    }
}
