/*
 * Shows the user's collected albums and single songs as two swipeable tabs: server-backed tabs
 * when logged in, local ones when logged out. After login it also uploads older, locally stored
 * collections to the server. Two counters, oldMusicCount and oldAlbumCount, start at the number of
 * local songs and albums. Each successful upload, and each album that already has playlist rows,
 * lowers one of them. Once both reach zero, finishSyncOldCollection clears the local tables and
 * reloads the tabs, while any failed upload shows a toast and closes the screen. The sync button
 * only repeats the reload, after a network check.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.CommonPlaylistResult;
import com.lannero.music.db.Album;
import com.lannero.music.db.PlayListMusic;
import com.lannero.music.db.RMusic;
import com.lannero.music.fragment.CollectedAlbumsFragment;
import com.lannero.music.fragment.CollectedMusicsFragment;
import com.lannero.music.fragment.OldCollectedAlbumsFragment;
import com.lannero.music.fragment.PlayListFragment;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.Config;
import com.lannero.music.util.NetworkUtils;
import com.lannero.music.widget.CustomLoadingDailog;
import com.lannero.music.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 收藏的专辑与单曲
 *
 */
public class CollectedMusicsActivity extends TranslucentStatusBarPlayingBarActivity {

    private static final String TAG = CollectedMusicsActivity.class.getSimpleName();
    private RelativeLayout toolbar_back;
    private ImageView mSyncPlayView;
    private CustomLoadingDailog loadingDailog;
    /**
     * Counts the local songs still waiting for a server response during the login sync. It counts
     * down to 0.
     */
    private int oldMusicCount;
    /**
     * Counts the local albums not yet converted or found already converted during the login sync.
     * It counts down to 0.
     */
    private int oldAlbumCount;
    /**
     * This field and mPlayListFragment are set only in the logged-in branch of initFragment.
     * loadData calls initData on both, so it relies on that branch having run.
     */
    private CollectedAlbumsFragment mCollectedAlbumsFragment;
    private PlayListFragment mPlayListFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collected_musics;
    }

    @Override
    public void findViews() {
        super.findViews();
        mSyncPlayView = (ImageView) findViewById(R.id.iv_sync_playlist);
        // The manual sync button is offered only to logged-in users, which keeps its path into
        // loadData limited to the case where both fragment fields are set.
        mSyncPlayView.setVisibility(Status.hasLogined()? View.VISIBLE:View.GONE);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        initFragment();
        initPagerAdapter();
    }

    @Override
    public void setViewListener() {
        super.setViewListener();
        mSyncPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: ");
                mSyncPlayView.setClickable(false);//防暴击
                syncPlayList();
             }
        });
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
        // Created before the sync below because that sync shows this dialog.
        loadingDailog = new CustomLoadingDailog(activity);
        if (Status.hasLogined()) {// 只有第一次再需要同步
            syncOldCollectionToServer();
        }

    }

    private void syncPlayList() {
        loadingDailog.setTitle("加载中");
        loadingDailog.show();
        NetworkUtils networkUtils = new NetworkUtils(this);
        // When offline, the dialog reports the failure and the button becomes clickable again,
        // since the click handler disabled it.
        if (networkUtils.isConnectingToInternet()) {
            loadData();
        } else {
            loadingDailog.onFailure("无网络连接");
            mSyncPlayView.setClickable(true);
        }
    }

    private void loadData() {
        // Both logged-in tabs reload through initData. Right after those calls return, the button
        // is re-enabled and success is shown.
        mCollectedAlbumsFragment.initData();
        mPlayListFragment.initData();
        mSyncPlayView.setClickable(true);
        loadingDailog.onSuccess("加载成功");
    }

    /*
     * 登录后，将本地旧的收藏数据同步到服务器
     * */
    private void syncOldCollectionToServer() {
        loadingDailog.setTitle("加载中");
        loadingDailog.show();
        // 先本地收藏单曲的同步
       List<Album> albumList = DBManager.getInstance().getAllAlbums();
         // Both totals are recorded before any request is sent, so every callback counts down from
         // the full numbers.
         oldAlbumCount = albumList.size();

        List<RMusic> CacheMusicList = DBManager.getInstance().getAllRMusics();

         oldMusicCount = CacheMusicList.size();
        // With nothing stored locally, the dialog closes at once and the tabs are not reloaded.
        if (oldAlbumCount == 0 && oldMusicCount ==0 ){
            loadingDailog.onSuccess("加载成功");
            return;
        }
       if (CacheMusicList!= null && CacheMusicList.size()>0){

           for (RMusic rMusic:CacheMusicList){
               // Each song is posted as a collect request with its id and the parameter 2.
               // Requests for all songs are sent before the album loop runs.
               OkHttpClientManager.gsonDFPostRequest(HttpHelper.getCollectAlbumOrMusicUrl(), "collect"+rMusic.getId(), Config.getCollectMusicOrAlbumParams(rMusic.getId(), 2), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
                   @Override
                   public void onError(Call call, Exception e, int code) { ToastHelper.getInstance().showShortToast("网络异常，同步失败，请重试");

                       finish();
                   }

                   @Override
                   public void onResponse(Call call, CommonPlaylistResult response) {
                       // For example, 3 local songs and 0 albums start the counters at 3 and 0.
                       // The third successful response brings songs to 0, and
                       // finishSyncOldCollection then clears the tables.
                       oldMusicCount = oldMusicCount -1;
                      finishSyncOldCollection();

                   }
               });
           }

       }
        if (albumList!= null && albumList.size()>0){

            for (Album album:albumList){
                // Playlist rows of type "album" for this album id mean it was already converted.
                // It then counts as done without sending a request.
                List<PlayListMusic> playTimeInfoList = DBManager.getInstance().getPlayListMusicByTypeAndAlbumId("album",album.getId());

                if (playTimeInfoList!= null && playTimeInfoList.size()>0){
                   oldAlbumCount --;
                   finishSyncOldCollection();
                   continue;
                }


                // The conversion URL carries the album id, name and small image, while the POST
                // itself sends an empty form map.
                final String url = HttpHelper.getConvertAlbumToPlayList(album.getId(), album.getName(), album.getSmallimg());
                Log.e(TAG, "syncOldCollection: "+url );
                OkHttpClientManager.stringDFPostRequest(url, "ConvertAlbumToPlayList"+album.getId(), new HashMap<String,String>(), new OkHttpClientManager.StringResultCallBack() {
                    // Neither counter changes here, so a failed album keeps the local tables from
                    // being deleted on this pass. As for a song, a toast is shown and the screen
                    // closes.
                    @Override
                    public void onError(Call call, Exception e, int code) {
                        ToastHelper.getInstance().showShortToast("网络异常，同步失败，请重试");
                        finish();
                    }

                    @Override
                    public void onResponse(Call call, String response) {
                        oldAlbumCount --;
                        finishSyncOldCollection();

                    }
                });
            }

        }
    }


    private void finishSyncOldCollection() {
        // Runs after every decrement but acts only when both counters are 0. For example, with 1
        // song and 2 unconverted albums it first acts on the last of the three successes.
        if (oldMusicCount == 0 && oldAlbumCount ==0 ){

                // The local song and album tables are deleted only after every item was uploaded
                // or found already converted. A failure therefore leaves them for the sync that
                // runs the next time this screen opens while logged in.
                DBManager.getInstance().deleteAllRMusic();
                DBManager.getInstance().deleteAllAlbum();
                loadData();
            loadingDailog.onSuccess("同步完成");

        }
    }

    private List<Fragment> fragments;


    private void initFragment() {
        fragments = new ArrayList<>();
        // getCount uses TITLES.length, so the collects_modules array must not be longer than the
        // list built here.
        if (Status.hasLogined()) {
            mCollectedAlbumsFragment = CollectedAlbumsFragment.newInstance();
            fragments.add(mCollectedAlbumsFragment);

            mPlayListFragment = PlayListFragment.newInstance(0, "单曲收藏");
            fragments.add(mPlayListFragment);
        }else {
            fragments.add(OldCollectedAlbumsFragment.newInstance());
            fragments.add(CollectedMusicsFragment.newInstance());
        }

    }

    private String[] TITLES;
    private ViewPager resultPager;
    private ResultPagerAdapter resultPagerAdapter = null;


    private void initPagerAdapter() {
        // Built only once. Later calls keep the existing adapter and tab setup.
        if (resultPagerAdapter == null) {
            TITLES = getResources().getStringArray(R.array.collects_modules);
            PagerSlidingTabStrip tabs = findViewById(R.id.tabs);

            resultPager = findViewById(R.id.pager);
            resultPagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
            resultPager.setAdapter(resultPagerAdapter);
            // Converts 4 dp to pixels. On a screen with density 2.0 this gives 8 px.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
            resultPager.setPageMargin(pageMargin);

            tabs.setViewPager(resultPager);
            tabs.setIndicatorColorResource(R.color.app_main_textview_selected_color);
            tabs.setTextColorResource(R.color.colorBlack);
            tabs.setTextColorResourceSelected(R.color.app_main_textview_selected_color);
            tabs.updateTabTextColor(0);
        }
    }

    /**
     * Hands the prebuilt instances from fragments to the pager instead of creating new ones, so
     * the pager gets the same objects that loadData refreshes.
     */
    private class ResultPagerAdapter extends FragmentPagerAdapter {

        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }
}
