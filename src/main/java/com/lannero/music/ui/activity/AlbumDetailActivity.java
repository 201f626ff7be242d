/*
 * Shows the detail screen for an album or, when the isSubject extra is set, a subject pack, in a
 * pull-to-zoom list driven by DetailMusicAdapter. processExtraData reads the intent extras, shows
 * the progress view and starts loadData. For albums, a successful load also requests the purchase
 * record, the comment count and the collected state. Every result is stored in shared fields
 * (albumDetail, isCollected, isBought) and pushed into the adapter, followed by
 * notifyDataSetChanged. A broadcast receiver drives song refresh, multi-select download marking
 * and VIP reloads, and a scroll listener fades the toolbar in over the header. The collect icon
 * toggles the collection on the server when logged in and in the local database otherwise, and the
 * share menu posts the album to WeChat with a cached cover bitmap.
 */
package com.lannero.music.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.AlbumCommentCountResult;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.AlbumGroupItemDetail;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.bean.online.CommonPlaylistResult;
import com.lannero.music.bean.online.Disk;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.online.recommend.Subject;
import com.lannero.music.bean.streammealinfo.NewStreamMealInfo;
import com.lannero.music.db.Album;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.interf.impl.ParseHtmlImpl;
import com.lannero.music.ui.WechatShareMenu;
import com.lannero.music.ui.adapter.DetailMusicAdapter;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.ActionBarStatusUtil;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.NavigationBarUtil;
import com.lannero.music.util.SignaturGenUtil;
import com.lannero.music.widget.MyToast;
import com.lannero.music.widget.pulltozoom.PullZoomBaseView;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;

import eightbitlab.com.blurview.BlurView;

import java.util.List;

import okhttp3.Call;

/**
 * use for core the album detailAlbum,show all the album's msg.
 */

public class AlbumDetailActivity extends PlayingBarActivity {
    public static final String TAG = "AlbumDetailActivity";
    private PullZoomRecyclerView musicListView;
    private LinearLayout progressContainer;
    private RelativeLayout contentLayout; //内容布局
    /**
     * Album or pack id from the "albumId" extra; processExtraData loads nothing unless it is
     * greater than zero.
     */
    private long albumId;
    private AlbumDetail albumDetail;
    private DetailMusicAdapter arrayAdapter;
    private ParseHtmlImpl parseHtml;
    /**
     * Id of the track to start once the detail arrives; it is used only while isGoingToPlay is
     * true.
     */
    private long toPlayMusicId;
    private boolean isGoingToPlay;
    private LoginPopupWindow loginPopupWindow;
    private WxLoginProgressDialog pg;
    /**
     * Selects the pack endpoint in loadData and turns off album-only features: related albums,
     * purchase record, comment count and collecting.
     */
    private boolean isSubject;
    /**
     * Set by getBuyInfo from the server purchase list and exposed through isBought/setBought.
     */
    private boolean isBought = false;//是否购买的24bit音乐
    /**
     * Guards onPullZooming so the header mask is hidden and the list redrawn once per pull;
     * onPullZoomEnd sets it back to true.
     */
    private boolean headerResetFlag;
    private ImageView toolbar_icon_collectIV; // 专辑是否收藏

    private Toolbar toolbar; // toolbar
    private RelativeLayout toolbar_back; // toolbar back button
    private TextView tv_toolbar_title; // toolbar title

    private ProgressDialog vipInfoPD; //vip 用户信息

    private BlurView mBlurView;
    /**
     * Seeded from getIsCollect() in loadData or from the local DB in initToolbarIconCollect, then
     * flipped only after a collect or remove succeeds.
     */
    private boolean isCollected = false; // 专辑是否收藏
    /**
     * Reused by shareAlbum while it is non-null and not recycled, so repeated shares skip
     * reloading the cover.
     */
    private Bitmap sharebitmap; // 专辑分享的bitmap

    /**
     * Called on a song switch; it only redraws the list so the adapter can show which row is
     * playing.
     */
    private void updateMediaInfo() {
        updatePlayingList();
    }
    private void updatePlayingList() {
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the adapter from the current albumDetail and parseHtml values; loadData later
     * replaces both through setAlbumDetail and setHtmlParser, so the adapter must handle being
     * created before any detail exists.
     */
    @Override
    public void findViews() {
        super.findViews();
        initToolBar();
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        background_layout = (ViewGroup) findViewById(R.id.background_layout);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        musicListView = (PullZoomRecyclerView) findViewById(android.R.id.list);
        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        mBlurView = (BlurView) findViewById(R.id.background_blur_view);

        pg = new WxLoginProgressDialog(this);
        loginPopupWindow = new LoginPopupWindow(activity, background_layout, pg);
        // blurBackgroundListener is handed to the adapter, which calls it with a bitmap to blur
        // behind the list.
        arrayAdapter = new DetailMusicAdapter(this, albumDetail, parseHtml, musicListView, loginPopupWindow, blurBackgroundListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        musicListView.setLayoutManager(manager);
        arrayAdapter.setMaskVisible(true);
        musicListView.setAdapter(arrayAdapter);
        // The mask starts visible, so the first pull is allowed to hide it.
        headerResetFlag = true;
        musicListView.setOnPullZoomListener(new PullZoomBaseView.OnPullZoomListener() {
            @Override
            public void onPullStart() {
            }

            @Override
            public void onPullZooming(float distanceY) {
                // Small drags are ignored. For example, distanceY of -60 has an absolute value of
                // 60, which is over 50, so the mask is hidden once and later callbacks in the same
                // pull skip the redraw.
                if(Math.abs(distanceY) > 50) {
                    if(headerResetFlag) {
                        arrayAdapter.setMaskVisible(false);
                        arrayAdapter.notifyDataSetChanged();
                        headerResetFlag = false;
                    }
                }
            }

            // Restores the mask and re-arms the flag, however far the pull went.
            @Override
            public void onPullZoomEnd(float distanceY) {
                arrayAdapter.setMaskVisible(true);
                arrayAdapter.notifyDataSetChanged();
                headerResetFlag = true;
            }
        });
        // The toolbar hides the default up button (see initToolBar), so this custom view is the
        // only back control and simply finishes the activity.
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
        // The base onCreate runs first, so the receiver is registered after the base setup;
        // updates arrive only while the activity is alive.
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: " );
        ActionBarStatusUtil.setDarkStatusWhite(activity, false);
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.music.core.MusicService.switchSong");
        intentFilter.addAction("com.lannero.music.core.MusicService.switchPlayMode");
        intentFilter.addAction("com.lannero.music.receiver.dismissPopupWindow");
        intentFilter.addAction("com.lannero.mulchoice.mulchoice.onclick");//多选
        intentFilter.addAction("com.lannero.mulchoice.mulchoice.cancel.onclick");//取消多选
        intentFilter.addAction("com.lannero.mulchoice.cancelall");//全部取消
        intentFilter.addAction("com.lannero.mulchoice.selectall");//全选
        intentFilter.addAction("com.lannero.mulchoice.item.checkbox.selectorcancel.todownload");
        intentFilter.addAction("com.lannero.music.receiver.loadVIPInfo");
        // Registered in onCreate for the app's own broadcasts only. It must stay paired with the
        // unregisterReceiver in onDestroy.
        BroadcastHelper.registerAppReceiver(this, myBroadcastReceiver, intentFilter);
    }

    /**
     * 初始导航栏，判断是否有导航栏
     */
    private void initNavigationBarIfHas() {
        //添加虚拟导航栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && NavigationBarUtil.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(contentLayout.getLayoutParams());
            params.bottomMargin = NavigationBarUtil.getNavigationBarHeight(this);
            contentLayout.setLayoutParams(params);
        }
    }

    /**
     * Dismisses the login progress dialog and, if it was ever created, the VIP dialog, so neither
     * stays on screen when the activity comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: " );
        pg.disMissProgressDialog();
        if (vipInfoPD != null) {
            vipInfoPD.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myBroadcastReceiver);//注销广播接收器
        super.onDestroy();
    }

    /**
     * Dispatches on the action string. Actions in the filter that match no case, such as
     * switchPlayMode, fall through and do nothing.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.lannero.music.core.MusicService.switchSong": {
                    updateMediaInfo();
                    break;
                }

                case "com.lannero.music.receiver.dismissPopupWindow": {
                    if (loginPopupWindow != null) {
                        loginPopupWindow.disMiss();
                    }
                    break;
                }

                case "com.lannero.mulchoice.mulchoice.onclick": {
                    arrayAdapter.setMulChoice(true);
                    for (Disk disk : albumDetail.getDisks()) {
                        for (RMusic rMusic : disk.getMusics()) {
                            rMusic.setToDownload(false);
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                    break;
                }
                // Leaving multi-select also clears all marks, so no selection survives into the
                // next session.
                case "com.lannero.mulchoice.mulchoice.cancel.onclick": {
                    arrayAdapter.setMulChoice(false);
                    for (Disk disk : albumDetail.getDisks()) {
                        for (RMusic rMusic : disk.getMusics()) {
                            rMusic.setToDownload(false);
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                    break;
                }
                // Unlike cancel, this keeps the adapter in multi-select mode and only unmarks
                // every track.
                case "com.lannero.mulchoice.cancelall": {
                    arrayAdapter.setMulChoice(true);
                    for (Disk disk : albumDetail.getDisks()) {
                        for (RMusic rMusic : disk.getMusics()) {
                            rMusic.setToDownload(false);
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                    break;
                }
                // Marks every track on every disk for download while staying in multi-select mode.
                case "com.lannero.mulchoice.selectall": {
                    arrayAdapter.setMulChoice(true);
                    for (Disk disk : albumDetail.getDisks()) {
                        for (RMusic rMusic : disk.getMusics()) {
                            rMusic.setToDownload(true);
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                    break;
                }
                // A single checkbox changed; the row already updated its own mark, so only the
                // mode flag and a redraw are needed here.
                case "com.lannero.mulchoice.item.checkbox.selectorcancel.todownload": {

                    arrayAdapter.setMulChoice(true);

                    arrayAdapter.notifyDataSetChanged();
                    break;
                }
                // Refreshes VIP status from the server and, at the same time, reloads the detail
                // so the list reflects the new status.
                case "com.lannero.music.receiver.loadVIPInfo":{
                    processStreamMealExtraData();
                    loadData();
                    break;
                }
            }
        }
    };

    /**
     * Keeps the spinner and the list mutually exclusive: showing one hides the other.
     */
    private void showProgress(boolean isShow) {
        progressContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        musicListView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Both branches hide the progress view only on success. On error only a toast appears, so the
     * progress container stays up.
     */
    private void loadData() {
        if (!isSubject) {
            String reqUrl = HttpHelper.getAlbumDetailUri(albumId);
            Log.e(TAG, "loadData:  getAlbumDetailUri " + reqUrl);
            OkHttpClientManager.gsonDFGetRequest(reqUrl, "getAlbumDetailRequest" + HttpHelper.getApikey(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
                @Override
                public void onResponse(Call call, AlbumDetail response) {
                    showProgress(false);
                    albumDetail = response;
                    // A value of 1 means the server reports the album as collected;
                    // onCreateOptionsMenu reads this if the menu is built after the response.
                    isCollected = albumDetail.getIsCollect() == 1;
                    arrayAdapter.setAlbumDetail(albumDetail);
                    // The detail's reference text is parsed asynchronously; the adapter receives
                    // the parser only in onSucess, and a parse error just shows a toast while the
                    // list keeps the rest of the data.
                    parseHtml = new ParseHtmlImpl(albumDetail.getReference(), new ParseHtmlImpl.OnParseCallBack() {
                        @Override
                        public void onSucess() {
                            arrayAdapter.setHtmlParser(parseHtml);
                            arrayAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void OnParseError(int errcode, String msg) {
                            MyToast.show(AlbumDetailActivity.this, getResources().getString(R.string.html_parse_error));
                        }
                    });
                    arrayAdapter.notifyDataSetChanged();

                    // Plays the requested track once and clears the flag, so a later reload, for
                    // example after a VIP broadcast, does not start it again.
                    if (isGoingToPlay) {
                        arrayAdapter.playByNetworkType(albumDetail.getRmusicById(toPlayMusicId));
                        isGoingToPlay = false;
                    }

                    // These follow-up requests need albumDetail, so they start only after it has
                    // been set; none of them run for packs.
                    getBuyInfo();
                    loadCount();
                    initToolbarIconCollect();
                }

                @Override
                public void onError(Call call, Exception e, int statusCode) {
                    ToastHelper.getInstance().showShortToast("网络错误");
                }
            });
        } else {
            String reqUrl = HttpHelper.getPackDetailUri(albumId);
            Log.e(TAG, "loadData:  getPackDetailUri " + reqUrl);
            OkHttpClientManager.gsonDFGetRequest(reqUrl, "getPackDetailUri" + HttpHelper.getApikey(), new OkHttpClientManager.GsonResultCallback<Subject>() {
                @Override
                public void onResponse(Call call, Subject response) {
                    showProgress(false);
                    // The pack response is wrapped in an AlbumDetail so the adapter and the play
                    // path can share one model; isCollected, the purchase record and the comment
                    // count are left untouched for packs.
                    albumDetail = new AlbumDetail(response);
                    arrayAdapter.setAlbumDetail(albumDetail);
                    arrayAdapter.setIsSubject(isSubject);
                    parseHtml = new ParseHtmlImpl(albumDetail.getReference(), new ParseHtmlImpl.OnParseCallBack() {
                        @Override
                        public void onSucess() {
                            arrayAdapter.setHtmlParser(parseHtml);
                            arrayAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void OnParseError(int errcode, String msg) {
                            MyToast.show(AlbumDetailActivity.this, getResources().getString(R.string.html_parse_error));
                        }
                    });
                    arrayAdapter.notifyDataSetChanged();
                    if (isGoingToPlay) {
                        arrayAdapter.playByNetworkType(albumDetail.getRmusicById(toPlayMusicId));
                        isGoingToPlay = false;
                    }
                }

                @Override
                public void onError(Call call, Exception e, int statusCode) {
                    ToastHelper.getInstance().showShortToast("网络错误");
                }
            });
        }
    }

    /**
     * Loads albums related to albumId for the adapter; processExtraData calls it only for albums.
     */
    private void loadCorrelativeData() {
        String requestUrl = HttpHelper.getCorrelativeAlbumUrl(albumId);
        Log.e(TAG, "loadCorrelativeData: " + requestUrl);
        OkHttpClientManager.gsonDFGetRequest(requestUrl, "loadCorrelativeData" + albumId, new OkHttpClientManager.GsonResultCallback<List<AlbumGroupItemDetail>>() {
            @Override
            public void onResponse(Call call, List<AlbumGroupItemDetail> response) {
                // A null or empty list leaves the adapter as it is, and errors are ignored, so
                // this section simply stays absent.
                if (response != null && response.size() > 0) {
                    Log.e(TAG, "onResponse: " + response.get(0).getSmallimg());
                    arrayAdapter.setCorrelativeAlbumList(response);
                    arrayAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {

            }
        });
    }

    /**
     * 如果登录过的话,查询购买过的记录
     */
    private void getBuyInfo() {
        // Skipped entirely when logged out, leaving isBought at its current value.
        if (Status.hasLogined()) {
            String url = HttpHelper.getBuyInfoRecordUrl();
            Log.e(TAG, "getBuyInfo: " + url);
            OkHttpClientManager.gsonDFGetRequest(url, "getBuyInfoRecord AlbumDetailActivity", new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {

                @Override
                public void onResponse(Call call, List<BoughtItemInfo> response) {
                    // Scans the purchase records for one whose album id equals this album's id;
                    // the first match wins and returns early.
                    long musicAlbumId = albumDetail.getId();
                    for (BoughtItemInfo info : response) {
                        if (info.getAlbumId() == musicAlbumId) {
                            isBought = true;
                            arrayAdapter.notifyDataSetChanged();
                            // Also records the purchase in the app-wide map keyed by album id, so
                            // other screens can see it without asking the server.
                            DataManager.getInstance().getBought24bitArray().put(musicAlbumId, true);//如果已经购买了，就更新缓存
                            return;
                        }
                    }
                    // When nothing matches, isBought becomes false, but the list is not redrawn on
                    // this path.
                    isBought = false;//如果循环完了，还没有match,那么就是没有购买过此album
                }

                @Override
                public void onError(Call call, Exception e, int statusCode) {
                    Log.e(TAG, "onError: ");
                    ToastHelper.getInstance().showShortToast("网络错误");
                }
            });
        }
    }

    @Override
    public void setViewListener() {
        // Fades the toolbar and status bar from transparent to dark as the zoom header scrolls up
        // under the toolbar.
        musicListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int firstItemBottom = 0;
                int toolBarBottom = 0;
                // Child 0 is the header only when position 0 is the first visible item, so bottoms
                // are measured only then; otherwise both stay 0 and the final else branch applies.
                if(firstVisibleItem == 0) {
                    firstItemBottom  = layoutManager.getChildAt(0).getBottom();
                    toolBarBottom = toolbar.getBottom();
                }
                if(firstVisibleItem == 0 && (firstItemBottom > toolBarBottom || firstItemBottom == 0) ) {  //第一个item的底部在toolbar之下
                    // The fade starts once the header has moved more than 20 px; for example, with
                    // a 600 px header and a bottom at 590, the difference is 10, so the toolbar
                    // stays transparent and the title hidden.
                    if(musicListView.getmHeaderHeight() != 0 && musicListView.getmHeaderHeight()-firstItemBottom > 20 ) {
                        // Fraction of the scrollable header range already covered. For a 600 px
                        // header, a toolbar bottom of 100 and a first-item bottom of 350, scale =
                        // 1 - 250/500 = 0.5, so the mask alpha is round(112) = 112, giving black
                        // 0x70000000.
                        float scale = 1 - ((float)firstItemBottom - toolBarBottom) / ((float)musicListView.getmHeaderHeight() - toolBarBottom);
                        // alpha grows with the scroll progress, up to 224
                        int maskingColor = Math.round(224 * scale) * 0x1000000;
                        toolbar.setBackgroundColor(maskingColor);
                        StatusBarCompat.compat(AlbumDetailActivity.this, maskingColor);
                        if(scale > 0.3) {           //滚动到0.3的时候就出现专辑名称
                            tv_toolbar_title.setText(albumDetail.getName().trim());
                            // Keeps the text white and puts the alpha in the top byte; at scale
                            // 0.5, round(127.5) = 128, which gives 0x80FFFFFF.
                            tv_toolbar_title.setTextColor(0x00FFFFFF | (Math.round(scale * 255) * 0x1000000));
                            tv_toolbar_title.setVisibility(View.VISIBLE);
                        }
                    }else {
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                        StatusBarCompat.compat(AlbumDetailActivity.this, 0x00000000);
                        tv_toolbar_title.setVisibility(View.INVISIBLE);
                    }


                }else {
                    // Once the header has scrolled fully away, a fixed translucent bar colour and
                    // the full album name are used.
                    toolbar.setBackgroundColor(getResources().getColor(R.color.translucent_black_list_bar_more));
                    StatusBarCompat.compat(AlbumDetailActivity.this, getResources().getColor(R.color.translucent_black_list_bar_more));
                    tv_toolbar_title.setText(albumDetail.getName());
                    tv_toolbar_title.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private int calculateMaskingColor(int scale) {
        return 0x00000000;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    /**
     * Reads the launch extras. isGoingToPlay and musicId are stored before loadData runs, so the
     * response callback can find them.
     */
    @Override
    public void processExtraData() {
        Intent intent = getIntent();
        albumId = intent.getExtras().getLong("albumId");
        Log.e(TAG, "albumId:" + albumId);
        isSubject = intent.getExtras().getBoolean("isSubject");
        isGoingToPlay = intent.getExtras().getBoolean("isGoingToPlay");
        toPlayMusicId = intent.getExtras().getLong("musicId");
        // An id of zero or less loads nothing and leaves the progress view hidden.
        if (albumId > 0) {
            showProgress(true);
            loadData();
            if (!isSubject) {
                loadCorrelativeData();
            }
        }
    }

    /**
     * Passes the album's comment count to the adapter; errors are ignored, so the count simply
     * does not appear.
     */
    private void loadCount() {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumCommentCountUrl(albumId), "AlbumCommentCount", new OkHttpClientManager.GsonResultCallback<AlbumCommentCountResult>() {
            @Override
            public void onResponse(Call call, AlbumCommentCountResult response) {
                arrayAdapter.setAlbumCommentCount(response.getNum());
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setUnclick() {
        musicListView.setClickable(false);
    }
    private void setClickable() {
        musicListView.setClickable(true);
    }

    /**
     * Builds fresh RelativeLayout params from the toolbar's current ones and adjusts the top
     * margin before installing it as the action bar.
     */
    public void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
        //2.版本兼容。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            layoutParams.topMargin = 0;
        } else {
            // On KitKat and later, the top margin equals the status bar height, so the toolbar is
            // pushed below the status bar area.
            layoutParams.topMargin = StatusBarCompat.getStatusBarHeight(AlbumDetailActivity.this);
        }
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);
        // The built-in title and up arrow are turned off; tv_toolbar_title and toolbar_back take
        // their place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public boolean isBought() {
        return isBought;
    }

    public void setBought(boolean bought) {
        isBought = bought;
    }

    /**
     * Asks the server for the monthly package status and stores the result in DataManager while a
     * blocking progress dialog is shown.
     */
    public void processStreamMealExtraData() {
        Log.e(TAG, "processStreamMealExtraData: " );
        // The dialog is created once and reused, and show is skipped if it is already visible, so
        // repeated broadcasts do not stack dialogs.
        if (vipInfoPD == null) {
            vipInfoPD = new ProgressDialog(AlbumDetailActivity.this);
            vipInfoPD.setMessage("正在加载VIP信息，请稍等");
        }
        if (!vipInfoPD.isShowing()) {
            vipInfoPD.show();
        }
        // The URL is built and signed by SignaturGenUtil from the monthly product endpoint, its
        // parameters and a device key derived from the API key.
        String url = SignaturGenUtil.createurl(Config.GET_NEW_MONTHLY_PRODUCT, Config.getMonthlyMealParams(),
                SignaturGenUtil.getAndSetDeviceKey(HttpHelper.getApikey()));
        OkHttpClientManager.gsonDFGetRequest(url, "login_MONTHLY_PRODUCT", new OkHttpClientManager.GsonResultCallback<NewStreamMealInfo>() {
            @Override
            public void onResponse(Call call, NewStreamMealInfo response) {
                // A valid package sets both isVip and isHighQuality. An invalid one clears isVip
                // only, leaving isHighQuality at its previous value.
                if (response.isValid()) {
                    //如果是月流量包用户，设置下当前用户为高质量用户。
                    DataManager.getInstance().putBoolean("isVip", true);
                    DataManager.getInstance().putBoolean("isHighQuality", true);
                    Log.e(TAG, "onResponse:  isHighQuality");
                } else {
                    DataManager.getInstance().putBoolean("isVip", false);
                }

                // The dialog is dismissed on both success and error, so the screen is not left
                // blocked.
                vipInfoPD.dismiss();
                Log.e(TAG, "onResponse:dismiss" );
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {
                vipInfoPD.dismiss();
                ToastHelper.getInstance().showShortToast("网络错误，加载Vip信息失败，请重试");
            }
        });
    }

    /**
     * Finds the collect icon inside the menu item's action view, draws it from the current
     * isCollected value and wires the toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_magazine, menu);
        MenuItem item = menu.findItem(R.id.iv_collect);
        View actionView = item.getActionView();
        toolbar_icon_collectIV = (ImageView) actionView.findViewById(R.id.icon_like);
        if (isCollected) {
            toolbar_icon_collectIV.setImageResource(R.drawable.icon_like_selected);
        } else {
            toolbar_icon_collectIV.setImageResource(R.drawable.icon_like_no_selected);
        }
        // Packs cannot be collected, so the icon is hidden; the click handler still guards the
        // same case with a toast.
        if (isSubject) {
            toolbar_icon_collectIV.setVisibility(View.GONE);
        } else {
            toolbar_icon_collectIV.setVisibility(View.VISIBLE);
        }
        toolbar_icon_collectIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSubject) {//歌单暂时没有整张收藏功能
                    ToastHelper.getInstance().showShortToast("歌单暂时没有整张收藏功能");
                } else {
                    // Logged in, the toggle goes through the server, and the icon and flag change
                    // only when the request reports success.
                    if (Status.hasLogined()) {
                        if (isCollected) {
                            removeAlbumFromCollection(toolbar_icon_collectIV);
                        } else {
                            addAlbumToCollection(toolbar_icon_collectIV);
                        }
                    } else {
                        // Logged out, the album is collected in the local database; the icon, flag
                        // and broadcast update at once because there is no request to wait for.
                        if (isCollected) {
                            DBManager.getInstance().deleteAlbumById(albumDetail.getId());
                            toolbar_icon_collectIV.setImageResource(R.drawable.icon_like_no_selected);
                            isCollected = false;
                            sendRemoveAlbumCollectionBoradcast();
                        } else {
                            Album album = new Album(albumDetail);
                            DBManager.getInstance().insert(album);
                            toolbar_icon_collectIV.setImageResource(R.drawable.icon_like_selected);
                            runCollectAnim(toolbar_icon_collectIV);
                            isCollected = true;
                            sendCollectAlbumBoradcast();
                        }
                    }
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Chooses the source of truth by login state: the server's isCollect flag when logged in,
     * otherwise whether the local DB has a row for this album id.
     */
    private void initToolbarIconCollect() {
        // The icon exists only after onCreateOptionsMenu. If the detail loads first, this sets
        // isCollected and returns, and the menu code above draws the state instead.
        if (toolbar_icon_collectIV == null) {
            if (!Status.hasLogined())
                isCollected = DBManager.getInstance().getAlbumById(albumDetail.getId()) != null;
            return;
        }
        if (Status.hasLogined()) {
            if (albumDetail.getIsCollect() == 1) {
                isCollected = true;
                toolbar_icon_collectIV.setImageResource(R.drawable.icon_like_selected);
            } else {
                isCollected = false;
                toolbar_icon_collectIV.setImageResource(R.drawable.icon_like_no_selected);
            }
        } else {
            Album album = DBManager.getInstance().getAlbumById(albumDetail.getId());
            if (album == null) {
                isCollected = false;
                toolbar_icon_collectIV.setImageResource(R.drawable.icon_like_no_selected);
            } else {
                isCollected = true;
                toolbar_icon_collectIV.setImageResource(R.drawable.icon_like_selected);
            }
        }
        Log.e(TAG, "updateMediaInfo: isCollected:" + isCollected);
    }

    /**
     * Posts a removal for this album to the server. Only a successful result code changes the icon
     * and flag and sends the broadcast; failures leave the state unchanged without a message.
     */
    private void removeAlbumFromCollection(final ImageView iv) {
        OkHttpClientManager.gsonDFPostRequest(HttpHelper.getDeleteAlbumMusicCollectionUrl(), "delete collection" + albumDetail.getId(), Config.getDeleteMusicOrAlbumCollectionParams(albumDetail.getId(), 1), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
            @Override
            public void onResponse(Call call, CommonPlaylistResult response) {
                if (response.isResultCode()) {
                    iv.setImageResource(R.drawable.icon_like_no_selected);
                    isCollected = false;
                    sendRemoveAlbumCollectionBoradcast();
                }
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {

            }
        });
    }

    /**
     * Posts a collect request; success updates the icon, plays the collect animation and
     * broadcasts, while a failed result or a network error shows a toast and leaves isCollected
     * false.
     */
    private void addAlbumToCollection(final ImageView iv) {
        OkHttpClientManager.gsonDFPostRequest(HttpHelper.getCollectAlbumOrMusicUrl(), "collect" + albumDetail.getId(), Config.getCollectMusicOrAlbumParams(albumDetail.getId(), 1), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
            @Override
            public void onResponse(Call call, CommonPlaylistResult response) {
                if (response.isResultCode()) {
                    iv.setImageResource(R.drawable.icon_like_selected);
                    runCollectAnim(iv);
                    isCollected = true;
                    sendCollectAlbumBoradcast();
                } else {
                    ToastHelper.getInstance().showShortToast("添加失败");
                }
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {
                ToastHelper.getInstance().showShortToast("网络异常，收藏失败");
            }
        });
    }

    private void runCollectAnim(View v) {
        Animation a = AnimationUtils.loadAnimation(activity, R.anim.anim_collect);
        v.startAnimation(a);
    }

    /**
     * 该管那些订阅了当前专辑的表示
     */
    private void sendRemoveAlbumCollectionBoradcast() {
        // Sent through LocalBroadcastManager so only this app's receivers get it; the albumId
        // extra lets other screens update the matching entry.
        Intent intent = new Intent();
        intent.setAction("com.lannero.music.receiver.remove_album_collection");
        intent.putExtra("albumId", albumDetail.getId());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * 该管那些订阅了当前专辑的表示
     */
    private void sendCollectAlbumBoradcast() {
        // The counterpart of the removal broadcast, carrying the same albumId extra under the
        // collect action.
        Intent intent = new Intent();
        intent.setAction("com.lannero.music.receiver.collect_album");
        intent.putExtra("albumId", albumDetail.getId());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * 微信分享
     */
    public void onShareClick(final View parent) {
        // Both WeChat checks must pass before the menu is built; each failure shows a long toast
        // and returns.
        if (!WxApiHelper.isWxInstalled()) {
            ToastHelper.getInstance().showLongToast("未安装微信...");
            return;
        }
        if (!WxApiHelper.isWxSupportAPI()) {
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            return;
        }
       final WechatShareMenu shareMenu = new WechatShareMenu(activity, WechatShareMenu.getLayoutView(activity), parent);

        // The left button shares with type 0 and the right one with type 1. Both do nothing until
        // a detail with a non-zero id has loaded.
        shareMenu.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (albumDetail != null && 0 != albumDetail.getId()) {
                    shareAlbum(0, albumDetail.getId(), shareMenu);
                }
            }
        });
        shareMenu.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumDetail != null && 0 != albumDetail.getId()) {
                    shareAlbum(1, albumDetail.getId(), shareMenu);
                }
            }
        });
        shareMenu.show();
    }


    /**
     * 分享音乐，首先需要拿到专辑封面的bitmap,然后再发起请求
     *
     * @param type int 分享到微信的地方，朋友圈，或者朋友
     * @param albumId  long  专辑的id
     */
    public void shareAlbum(final int type, final long albumId, final WechatShareMenu shareMenu) {
        // Loads the cover only when no usable cached bitmap exists. The request is for the cover
        // URL with a fixed suffix, sized 150 by 150.
        if (sharebitmap == null || sharebitmap.isRecycled()) {//为空或者为回收
            PicassoHelper.loadBitmap(albumDetail.getBigimg() + "@!150", 150, 150, new PicassoHelper.BitmapCallBack() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    sharebitmap = bitmap;
                    shareAlbumWx(type, albumId, sharebitmap, shareMenu);
                }

                @Override
                public void onBitmapFailed() {
                    // A failed load still shares, just with a null thumbnail, so the share does
                    // not depend on the image.
                    sharebitmap = null;
                    shareAlbumWx(type, albumId, sharebitmap, shareMenu);
                }
            });
        } else {
            shareAlbumWx(type, albumId, sharebitmap, shareMenu);
        }
    }

    private void shareAlbumWx(final int type, final long albumId, Bitmap bitmap, final WechatShareMenu shareMenu) {
        // Sets the sharing flag and Status.sharingType before handing off to WeChat, so they are
        // already in place when the share begins.
        setSharing(true);
        Status.sharingType = Status.shareType.ALBUM_OR_MUSIC;
        // The link is built from the albumId parameter, while the title comes from albumDetail.
        String urlString = WxApiHelper.createShareAlbumUrl(albumId + "");

        WxApiHelper.shareWebPage(type, urlString, albumDetail.getName(),
                bitmap);
        shareMenu.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_detail;
    }


    /**
     * Callback the adapter uses to supply the bitmap that should appear blurred behind the list.
     */
    public interface BlurBackgroundListener{
        void onBlurBackground(Bitmap bitmap);
    }

    private BlurBackgroundListener blurBackgroundListener = new BlurBackgroundListener() {
        @Override
        public void onBlurBackground(Bitmap bitmap) {
            // The bitmap becomes the plain background of background_layout. BlurView then renders
            // that layout blurred, so the image must be set before setupWith.
            BitmapDrawable ob = new BitmapDrawable(bitmap);
            background_layout.setBackgroundDrawable(ob);
            float radius = 25f;
            // Blurs background_layout with RenderScript at radius 25, clearing each frame with the
            // window's decor background.
            mBlurView.setupWith(background_layout)
                    .setFrameClearDrawable(activity.getWindow().getDecorView().getBackground())
                    .setBlurAlgorithm(new SupportRenderScriptBlur(activity))
                    .setBlurRadius(radius)
            .setHasFixedTransformationMatrix(false);
        }
    };
}
