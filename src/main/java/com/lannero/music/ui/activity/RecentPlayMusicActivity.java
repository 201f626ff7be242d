/*
 * Lists the tracks stored as recently played and lets the user play them or toggle each one in or
 * out of a server-side playlist. loadData reads the rows from the database. It wraps each row in
 * an RMusic for the player and builds the adapter items: an optional random-play header, the rows,
 * then a footer. The row binder calls back into onItemClick, onRefreshData and onUpdatePlaylist.
 * The last of these posts an add or delete request, and on success it updates the shared
 * BaseActivity.musicIdList and redraws. A receiver registered in onCreate and unregistered in
 * onDestroy redraws the list on each switchSong broadcast.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.common.Footer;
import com.lannero.music.bean.common.RandomPlayHeader;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.db.RecentPlayMusic;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.binder.FooterBinder;
import com.lannero.music.ui.adapter.binder.RandomPlayHeaderViewBinder;
import com.lannero.music.ui.adapter.binder.RecentPlayMusicViewBinder;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row binder receives this activity in onCreate, so its click, refresh and playlist callbacks
 * all land in the methods below.
 */
public class RecentPlayMusicActivity extends LoginWindowActivity implements RecentPlayMusicViewBinder.OnItemClickListener,RecentPlayMusicViewBinder.OnRefreshDataListener,RecentPlayMusicViewBinder.OnUpdatePlaylistListener{

    private RecyclerView mRecyclerView;
    private RelativeLayout toolbar_back;
    private MultiTypeAdapter mAdapter;
    /**
     * Filled together with mMusicList in loadData: entry i of mMusicList wraps entry i of this
     * list, and both are replaced on every reload.
     */
    private List<RecentPlayMusic> mRecentPlayMusics;
    private List<AbstractMusic> mMusicList;
    private Items mItems;

    /**
     * Only calls notifyDataSetChanged, so the existing items are re-bound without reading the
     * database again; the null check covers a broadcast arriving before the adapter exists.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.lannero.music.core.MusicService.switchSong":
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void findViews() {

        super.findViews();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
    }

    @Override
    public void setViewListener() {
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

        // Built before the adapter because the RecentPlayMusicViewBinder constructor takes this
        // popup.
        loginPopupWindow = new LoginPopupWindow(activity, toolbar, pg);

        mAdapter = new MultiTypeAdapter();
        // loadData adds the header item under the same comeFrom check, so the two checks must stay
        // in step; otherwise the adapter would meet an item type it has no binder for.
        if (!comeFrom.equals("addMusic")) {
            mAdapter.register(RandomPlayHeader.class, new RandomPlayHeaderViewBinder());
        }
        mAdapter.register(RecentPlayMusic.class, new RecentPlayMusicViewBinder(this,mRecyclerView,loginPopupWindow));
        mAdapter.register(Footer.class, new FooterBinder());

        mRecyclerView.setAdapter(mAdapter);

        // The adapter is registered and attached before loadData hands it items.
        loadData();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannero.music.core.MusicService.switchSong");
        // Paired with unregisterReceiver in onDestroy, so the receiver never outlives the
        // activity.
        registerReceiver(mReceiver, filter);
    }

    private void loadData() {

        mRecentPlayMusics = DBManager.getInstance().getAllRecentPlayMusic();

        mMusicList = getMusicList(mRecentPlayMusics);

        // With 3 stored tracks and comeFrom not "addMusic", the list is header, 3 rows, footer,
        // which is 5 items; with "addMusic" it is 4.
        mItems = new Items();
        if (!comeFrom.equals("addMusic")) {
            mItems.add(new RandomPlayHeader(mMusicList));
        }
        mItems.addAll(mRecentPlayMusics);
        mItems.add(new Footer(false));
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns an empty list for null input, so the header and the player get an empty list rather
     * than null.
     */
    private List<AbstractMusic> getMusicList(List<RecentPlayMusic> recentPlayMusicList) {
        List<AbstractMusic> AbstractMusicList = new ArrayList<>();
        if (recentPlayMusicList != null) {
            for (RecentPlayMusic recentPlayMusic : recentPlayMusicList) {
                AbstractMusicList.add(new RMusic(recentPlayMusic));
            }
        }

        return AbstractMusicList;
    }

    @Override
    public void onItemClick(RecentPlayMusic recentPlayMusic) {
        // The player gets the whole converted recent list plus the clicked track's id, not just
        // the clicked track.
        OnlinePlayer.getInstance().setPlaylist(mMusicList, recentPlayMusic.getId());
        OnlinePlayer.getInstance().startPlayService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recent_play_music;
    }

    @Override
    public void onRefreshData() {
        // Rebuilds every item from the database, replacing both lists and the adapter's items.
        loadData();
    }

    @Override
    public void onUpdatePlaylist(RecentPlayMusic music) {

        // Acts as a toggle: a track already flagged as in the playlist is deleted, any other is
        // added; the id goes out as a String because the request bean takes string ids.
        if (music.isAddToPlaylist()) {
            delMusicFromPlaylist(currentPlaylistId,String.valueOf(music.getId()));
        } else {
            addMusicToPlaylist(currentPlaylistId,String.valueOf(music.getId()));
        }

    }

    private void addMusicToPlaylist(String currentPlaylistId,final String musicId){

        // The account comes from HttpHelper.getApikey; the bean is serialized with Gson and posted
        // as the raw body.
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setAccountNo(HttpHelper.getApikey());
        requestPlaylistBean.setPlaylistID(currentPlaylistId);
        requestPlaylistBean.setTrackID(musicId);
        Gson gson=new Gson();
        String customerJson=gson.toJson(requestPlaylistBean);

        // The reply must hold both "result" and "massage". If either key is missing, getInt or
        // getString throws, and the catch shows a failure toast, even when result is 0.
        OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getAddTracklUrl(),"ADD_PLAYLIST_TRACK", customerJson, new OkHttpClientManager.StringResultCallBack() {

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("result");
                    String error = jsonObject.getString("massage");
                    // Result 0 is success: a broadcast tells other screens, the id joins the
                    // shared list and the rows redraw. -1001 gets its own failure toast. Any other
                    // code shows the server's message, then a generic failure toast.
                    if (result == 0) {
                        BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.add");
                        ToastHelper.getInstance().showShortToast("添加成功");
                        // BaseActivity.musicIdList is static, so this addition is seen by every
                        // screen that reads it.
                        BaseActivity.musicIdList.add(musicId);
                        mAdapter.notifyDataSetChanged();
                    }  else if (result == -1001) {
                        ToastHelper.getInstance().showShortToast("添加失败,24bit歌曲请先购买再添加歌单");
                    }else {
                        ToastHelper.getInstance().showShortToast(error);
                        ToastHelper.getInstance().showShortToast("添加失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().showShortToast("添加失败");
                }
            }

            @Override
            public void onError(Call request, Exception e, int messageId) {
                // Transport failures append messageId to the failure toast.
                ToastHelper.getInstance().showShortToast("添加失败" + messageId);
            }
        });
    }

    private void delMusicFromPlaylist(String playlistId,final String trackId){
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setAccountNo(HttpHelper.getApikey());
        requestPlaylistBean.setPlaylistID(playlistId);
        requestPlaylistBean.setTrackID(trackId);
        Gson gson=new Gson();
        String customerJson=gson.toJson(requestPlaylistBean);
        // Same request shape as addMusicToPlaylist, sent to the delete URL with its own tag.
        OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getDeleteTrackUrl(),"DEL_PLAYLIST_TRACK", customerJson, new OkHttpClientManager.StringResultCallBack() {
            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("result");
                    String error = jsonObject.getString("massage");
                    // On success the id is dropped from the shared list; any non-zero result only
                    // shows the server's message, with no generic failure toast.
                    if (result == 0) {
                        BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.delete");
                        ToastHelper.getInstance().showShortToast("歌曲删除成功");
                        BaseActivity.musicIdList.remove(trackId);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastHelper.getInstance().showShortToast(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().showShortToast("歌曲删除失败");
                }
            }

            @Override
            public void onError(Call request, Exception e,int messageId) {
                ToastHelper.getInstance().showShortToast("歌曲删除失败" + messageId);
            }
        });
    }
}
