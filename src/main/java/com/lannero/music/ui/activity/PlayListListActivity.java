/*
 * Lists all playlists in pages of 300 and loads the next page when the list scrolls to its end.
 * The offset start is shared state: a reload sets it to 0 before loadData, and each response
 * appends its items and moves it forward by one page. A returned result code of 434 or a tap on
 * sync restarts from 0. Sync also shows a progress dialog that either callback closes.
 */
package com.lannero.music.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.PlaylistListItem;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.PlayListListAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 歌单列表页
 */
public class PlayListListActivity extends TranslucentStatusBarPlayingBarActivity {
    private RecyclerView rv_playlist;
    private List<PlaylistListItem> mPlaylistListItems;
    private PlayListListAdapter playListListAdapter;

    private int start;
    /**
     * Page size sent with each request. A response shorter than this marks the adapter as
     * finished, so no more pages are expected.
     */
    private final int pageCount = 300;
    private View iv_add_playlist;
    private View iv_sync_playlist;
    private ProgressDialog pd;
    private RelativeLayout toolbar_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_list_list;
    }

    @Override
    public void findViews() {
        super.findViews();
        rv_playlist = (RecyclerView) findViewById(R.id.rv_playlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_playlist.setLayoutManager(layoutManager);
        mPlaylistListItems = new ArrayList<PlaylistListItem>();
        // The adapter holds this same list object, so the callback fills it in place and then
        // notifies the adapter.
        playListListAdapter = new PlayListListAdapter(this, mPlaylistListItems, false);
        rv_playlist.setAdapter(playListListAdapter);
        iv_add_playlist = findViewById(R.id.iv_add_playlist);
        iv_sync_playlist = findViewById(R.id.iv_sync_playlist);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start = 0;
        loadData();
        rv_playlist.addOnScrollListener(new RecyclerViewLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadData() {
        String getPlaylistListUrl = HttpHelper.getAllPlaylistListUrl(start, pageCount);
        // The tag includes the offset, so requests for different pages carry different tags; for
        // example, the second page uses "getPlaylistList300".
        OkHttpClientManager.gsonDFGetRequest(getPlaylistListUrl, "getPlaylistList" + start, new OkHttpClientManager.GsonResultCallback<List<PlaylistListItem>>() {

            @Override
            public void onError(Call request, Exception e, int id) {
                if (null != pd) {
                    pd.dismiss();
                }
            }

            @Override
            public void onResponse(Call request, List<PlaylistListItem> playlistListItems) {
                // An offset of 0 means a full reload: old items are dropped and finished mode is
                // cleared before the new page is checked.
                if (start == 0) {
                    mPlaylistListItems.clear();
                    playListListAdapter.setFinishMode(false);
                }
                if (playlistListItems.size() < pageCount) {
                    playListListAdapter.setFinishMode(true);
                }
                // The offset grows by a full page even when fewer items come back. After a first
                // page of 300 and a second of 120, start is 600 and the adapter is in finished
                // mode.
                start += pageCount;
                mPlaylistListItems.addAll(playlistListItems);
                playListListAdapter.notifyDataSetChanged();
                if (null != pd) {
                    pd.dismiss();
                }
            }
        });
    }

    @Override
    public void setViewListener() {
        super.setViewListener();
        iv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startAddPlayListActivityForResult(PlayListListActivity.this);
            }
        });
        iv_sync_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncPlayList();

            }
        });

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayListListActivity.this.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 434 triggers a reload from the first page; any other result leaves
        // the list as it is.
        if (434 == resultCode) {
            start = 0;
            loadData();
        }

    }

    private void syncPlayList() {
        // The dialog is kept in pd so both callbacks of the following load can dismiss it, on
        // error as well as on success.
        pd = new ProgressDialog(this);
        pd.show();
        start = 0;
        loadData();
    }
}
