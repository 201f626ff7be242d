/*
 * Shows the tracks of one user playlist and keeps them current. processExtraData reads the
 * playlist id and flags from the launching intent, and loadPlaylistDetail posts a detail request.
 * Its response fills the inherited musicIdList, the name, intro and cover fields, and a new
 * AlbumDetail that the adapter renders. onResume and several app broadcasts rerun the same load,
 * so edits made elsewhere appear here. The scroll listener fades the toolbar in as the zoomable
 * header scrolls under it. The options menu and the share path read the fields set by the latest
 * response, so they depend on a load having completed.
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
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.Disk;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.playlist.DetailPlaylistBean;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.bean.streammealinfo.NewStreamMealInfo;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.interf.impl.ParseHtmlImpl;
import com.lannero.music.ui.PlaylistMenu;
import com.lannero.music.ui.WechatShareMenu;
import com.lannero.music.ui.adapter.PlaylistDetailMusicAdapter;
import com.lannero.music.ui.adapter.listener.AddMusicToPlayListListener;
import com.lannero.music.ui.adapter.listener.DeletePlaylistClickListener;
import com.lannero.music.ui.adapter.listener.EditPlayListListener;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.ActionBarStatusUtil;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.NavigationBarUtil;
import com.lannero.music.util.SignaturGenUtil;
import com.lannero.music.util.StringUtil;
import com.lannero.music.widget.pulltozoom.PullZoomBaseView;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.google.gson.Gson;

import eightbitlab.com.blurview.BlurView;

import okhttp3.Call;

/**
 * Activity built on PlayingBarActivity's lifecycle hooks: findViews, processExtraData and
 * setViewListener. findViews must run before any load, because the load's callbacks touch
 * TV_AddMusic, progressContainer and arrayAdapter.
 */
public class PlaylistDetailActivity extends PlayingBarActivity {


    public static final String TAG = "PlaylistDetailActivity";
    /**
     * Playlist id as a string from the intent. The response handler parses it with Long.valueOf,
     * so it must be numeric.
     */
    private String playlistId;
    private PullZoomRecyclerView musicListView;
    private LinearLayout progressContainer;
    /**
     * Null until the first successful detail response, then replaced on each later response. The
     * receiver, the scroll listener and the share and collect paths all read it.
     */
    private AlbumDetail albumDetail;
    private PlaylistDetailMusicAdapter arrayAdapter;
    /**
     * Cover cached for sharing. It is reused across shares unless it has been recycled, and it is
     * reset to null when a load fails.
     */
    private Bitmap sharebitmap;

    /**
     * Set by each detail response and passed to the adapter through setPlaylistTag.
     */
    private boolean isEmptyPlaylist = true;
    private long toPlayMusicId;
    private boolean isPlaylist;
    private boolean isUserPrivate;
    private boolean isGoingToPlay;
    private Toolbar toolbar;
    private ImageView toolbar_icon_moreIV;
    private TextView tv_toolbar_title;
    private RelativeLayout contentLayout;
    /**
     * Latch that lets one pull gesture hide the header mask once, not on every zoom frame.
     * onPullZoomEnd re-arms it.
     */
    private boolean headerResetFlag;
    /**
     * Created lazily by processStreamMealExtraData and reused afterwards. onResume dismisses it if
     * one is left open.
     */
    private ProgressDialog vipInfoPD;
    private BlurView mBlurView;
    private ParseHtmlImpl parseHtml;
    private RelativeLayout toolbar_back;
    private TextView TV_AddMusic;
    /**
     * playlistName, playlistIntro and cover hold the values from the latest response. The edit
     * action in the options menu receives them at click time.
     */
    private String playlistName;
    private String playlistIntro;
    private String cover;

    /**
     * Only redraws the rows of the current adapter data after a song switch. It sends no network
     * request.
     */
    private void updateMediaInfo() {
        updatePlayingList();
    }

    private void updatePlayingList() {
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the actions registered in onCreate. The multi-choice cases change the download flag
     * of every RMusic in every Disk of albumDetail. That field is assigned only in the load
     * response, so these cases rely on a load having finished.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.lannero.music.core.MusicService.switchSong":
                    updateMediaInfo();
                    break;
                // Matched by the filter, but no action is taken.
                case "com.lannero.music.core.MusicService.switchPlayMode":
                    break;
                case "com.lannero.music.receiver.dismissPopupWindow":
                    if (loginPopupWindow != null) {
                        loginPopupWindow.disMiss();
                    }
                    break;
                // Enters multi-choice mode with every track unchecked.
                case "com.lannero.mulchoice.mulchoice.onclick":
                    arrayAdapter.setMulChoice(true);
                    for (Disk disk : albumDetail.getDisks()) {
                        for (RMusic rMusic : disk.getMusics()) {
                            rMusic.setToDownload(false);
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                    break;
                // Leaves multi-choice mode and clears every track's download flag, so nothing
                // stays selected on the next entry.
                case "com.lannero.mulchoice.mulchoice.cancel.onclick":
                    arrayAdapter.setMulChoice(false);
                    for (Disk disk : albumDetail.getDisks()) {
                        for (RMusic rMusic : disk.getMusics()) {
                            rMusic.setToDownload(false);
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                    break;
                // Stays in multi-choice mode but unchecks every track.
                case "com.lannero.mulchoice.cancelall":
                    arrayAdapter.setMulChoice(true);
                    for (Disk disk : albumDetail.getDisks()) {
                        for (RMusic rMusic : disk.getMusics()) {
                            rMusic.setToDownload(false);
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                    break;
                // Checks every track in every disk for download.
                case "com.lannero.mulchoice.selectall":
                    arrayAdapter.setMulChoice(true);
                    for (Disk disk : albumDetail.getDisks()) {
                        for (RMusic rMusic : disk.getMusics()) {
                            rMusic.setToDownload(true);
                        }
                    }
                    arrayAdapter.notifyDataSetChanged();
                    break;
                // The adapter already holds the per-item change, so only a redraw is needed.
                case "com.lannero.mulchoice.item.checkbox.selectorcancel.todownload":
                    arrayAdapter.setMulChoice(true);
                    arrayAdapter.notifyDataSetChanged();
                    break;
                // Starts two requests that do not wait on each other: the VIP status fetch, which
                // shows its own dialog, and a fresh playlist load.
                case "com.lannero.music.receiver.loadVIPInfo": {
                    processStreamMealExtraData();
                    loadPlaylistDetail();
                    break;
                }
                // The playlist shown here was deleted, so the activity closes.
                case "com.lannero.music.playlist.delete": {
                    finish();
                    break;
                }
                // Any change to a track or to the playlist info triggers a full reload from the
                // server, not a local patch.
                case "com.lannero.music.playlist.single.song.delete":
                case "com.lannero.music.playlist.single.song.add":
                case "com.lannero.music.playlist.info": {
                    loadPlaylistDetail();
                    break;
                }
            }
        }
    };
    /**
     * Given to the adapter in findViews. When it is called, it makes the bitmap the background of
     * background_layout and binds mBlurView to that layout, so the image is drawn blurred with
     * radius 25. The window background is used to clear each frame before the blur is drawn.
     */
    private BlurBackgroundListener blurBackgroundListener = new BlurBackgroundListener() {
        @Override
        public void onBlurBackground(Bitmap bitmap) {
            BitmapDrawable dw = new BitmapDrawable(bitmap);
            background_layout.setBackgroundDrawable(dw);
            mBlurView.setupWith(background_layout)
                    .setFrameClearDrawable(activity.getWindow().getDecorView().getBackground())
                    .setBlurAlgorithm(new SupportRenderScriptBlur(activity))
                    .setBlurRadius(25f)
                    .setHasFixedTransformationMatrix(false);
        }
    };

    private LoginPopupWindow loginPopupWindow;
    private WxLoginProgressDialog pg;
    private boolean isBought = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_detail;
    }

    /**
     * Runs super.findViews first, then sets up the toolbar, the views and the adapter. The adapter
     * gets albumDetail while it is still null and receives the real data later through
     * setAlbumDetail in the load response.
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
        arrayAdapter = new PlaylistDetailMusicAdapter(this, albumDetail, parseHtml, musicListView, loginPopupWindow, blurBackgroundListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        musicListView.setLayoutManager(manager);
        arrayAdapter.setMaskVisible(true);
        musicListView.setAdapter(arrayAdapter);
        // Armed before the pull listener is attached, so the first pull over 50 px can hide the
        // mask.
        headerResetFlag = true;
        musicListView.setOnPullZoomListener(new PullZoomBaseView.OnPullZoomListener() {
            @Override
            public void onPullStart() {
            }

            @Override
            public void onPullZooming(float newScrollValue) {
                // Example: a pull of -60 gives abs 60 > 50, so the mask is hidden once and the
                // latch closes. Later frames of the same gesture skip notifyDataSetChanged.
                if (Math.abs(newScrollValue) > 50 && headerResetFlag) {
                    arrayAdapter.setMaskVisible(false);
                    arrayAdapter.notifyDataSetChanged();
                    headerResetFlag = false;
                }
            }

            @Override
            public void onPullZoomEnd(float newScrollValue) {
                // Restores the mask and re-arms the latch for the next gesture.
                arrayAdapter.setMaskVisible(true);
                arrayAdapter.notifyDataSetChanged();
                headerResetFlag = true;
            }
        });
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TV_AddMusic = (TextView) findViewById(R.id.ID_AddMusic);
        TV_AddMusic.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Starts the add-music screen with no extras. The playlist id and name are already
                // in the inherited currentPlaylistId and currentPlaylistName, set by
                // loadPlaylistDetail.
                Intent intent = new Intent(PlaylistDetailActivity.this, AddMusicToPlaylistActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: " );
        ActionBarStatusUtil.setDarkStatusWhite(activity,false);
        // Each action added here has a matching case in myBroadcastReceiver. A new action needs
        // both entries.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.music.core.MusicService.switchSong");
        intentFilter.addAction("com.lannero.music.core.MusicService.switchPlayMode");
        intentFilter.addAction("com.lannero.music.receiver.dismissPopupWindow");
        intentFilter.addAction("com.lannero.mulchoice.mulchoice.onclick");
        intentFilter.addAction("com.lannero.mulchoice.mulchoice.cancel.onclick");
        intentFilter.addAction("com.lannero.mulchoice.cancelall");
        intentFilter.addAction("com.lannero.mulchoice.selectall");
        intentFilter.addAction("com.lannero.mulchoice.item.checkbox.selectorcancel.todownload");
        intentFilter.addAction("com.lannero.music.receiver.loadVIPInfo");
        intentFilter.addAction("com.lannero.music.playlist.single.song.delete");
        intentFilter.addAction("com.lannero.music.playlist.delete");
        intentFilter.addAction("com.lannero.music.playlist.single.song.add");
        intentFilter.addAction("com.lannero.music.playlist.info");
        // Registered here for the app's own broadcasts only and unregistered in onDestroy, so the
        // receiver lives for the whole activity lifetime, including while it is stopped.
        BroadcastHelper.registerAppReceiver(this, myBroadcastReceiver, intentFilter);
    }


    /**
     * On API 19 and later, if the device has a navigation bar, contentLayout gets a bottom margin
     * equal to that bar's height. The new LayoutParams copies only width and height from the old
     * ones.
     */
    private void initNavigationBarIfHas() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (NavigationBarUtil.checkDeviceHasNavigationBar(this)) {
                FrameLayout.LayoutParams  params=new FrameLayout.LayoutParams(contentLayout.getLayoutParams());
                params.bottomMargin= NavigationBarUtil.getNavigationBarHeight(this);
                contentLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Reloads on every resume, so changes made in screens opened from here, such as add-music or
     * edit, show up on return. Any progress dialog left from a login or VIP flow is dismissed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: " );
        pg.disMissProgressDialog();
        loadPlaylistDetail();
        if (vipInfoPD != null) {
            vipInfoPD.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Shows exactly one of the progress container and the list, using GONE so the hidden one takes
     * no space.
     */
    private void showProgress(boolean b) {
        progressContainer.setVisibility(b ? View.VISIBLE : View.GONE);
        musicListView.setVisibility(b ? View.GONE : View.VISIBLE);

    }

    /**
     * Stores the playlist id and name and sets comeFrom to "addMusic" in inherited fields before
     * the request, so screens opened later can read them. musicIdList is cleared up front and
     * again in the response, so it always holds only the ids of the latest response. The request
     * body is the Gson JSON of the playlist id and account number.
     */
    private void loadPlaylistDetail() {
        comeFrom = "addMusic";
        currentPlaylistId = playlistId;
        currentPlaylistName = playlistName;
        musicIdList.clear();
        String url = HttpHelper.getUserPlaylistDetaillUrl();
        RequestPlaylistBean bean = new RequestPlaylistBean();
        bean.setPlaylistID(String.valueOf(playlistId));
        bean.setAccountNo(DataManager.getInstance().getAccountno());
        OkHttpClientManager.gsonPostRequestForRaw(url, "DETAIL_PLAYLIST", new Gson().toJson(bean), new OkHttpClientManager.GsonResultCallback<DetailPlaylistBean>() {
            @Override
            public void onError(Call call, Exception e, int code) {
                // On failure, the previous albumDetail and adapter contents stay as they were.
                // Only the progress view is hidden and a toast is shown.
                Log.e("loadData", "code: " + code);
                showProgress(false);
                ToastHelper.getInstance().showShortToast("网络错误，加载歌单失败，请重试");
            }

            @Override
            public void onResponse(Call call, DetailPlaylistBean response) {
                // The progress view is hidden on both a successful response and an error.
                showProgress(false);
                musicIdList.clear();
                Log.e("loadData", "onResponse: " + response);
                // A missing body, a null track list and an empty one are handled alike: the
                // add-music prompt shows and the playlist counts as empty. A missing body stops here.
                if (response == null || response.getData() == null) {
                    TV_AddMusic.setVisibility(View.VISIBLE);
                    isEmptyPlaylist = true;
                    return;
                }
                if (response.getData().getTracksInfo() == null) {
                    TV_AddMusic.setVisibility(View.VISIBLE);
                    isEmptyPlaylist = true;
                }else {
                    if (response.getData().getTracksInfo().size() == 0) {
                        TV_AddMusic.setVisibility(View.VISIBLE);
                        isEmptyPlaylist = true;
                    }else {
                        TV_AddMusic.setVisibility(View.GONE);
                        isEmptyPlaylist = false;
                        for (int i = 0; i < response.getData().getTracksInfo().size(); i++) {
                            // Inserting at index i keeps musicIdList in the same order as
                            // tracksInfo.
                            musicIdList.add(i, response.getData().getTracksInfo().get(i).getTrackID());
                        }
                    }
                }

                // When data is present, getSummary() is used without a null check, so a response
                // with data is expected to carry a summary.
                playlistName = response.getData().getSummary().getName();
                playlistIntro = response.getData().getIntroduction();
                // A blank coverUrl falls back to the default cover. Example: coverUrl "" makes
                // cover take defaultCoverUrl.
                cover = StringUtil.isBlank(response.getData().getSummary().getCoverUrl()) ? response.getData().getSummary().getDefaultCoverUrl() : response.getData().getSummary().getCoverUrl();
                // AlbumDetail is built from the whole response plus the numeric playlist id. A
                // non-numeric playlistId would throw NumberFormatException here.
                albumDetail = new AlbumDetail(response,Long.valueOf(playlistId));
                arrayAdapter.setAlbumDetail(albumDetail);
                // The adapter gets the private flag, the empty flag and the id together with the
                // new data, then one redraw.
                arrayAdapter.setPlaylistTag(isUserPrivate, isEmptyPlaylist, playlistId);
                arrayAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Hooks a scroll listener on the inner RecyclerView. It recomputes the toolbar and status bar
     * colours and the title on every scroll event.
     */
    @Override
    public void setViewListener() {
        musicListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


                // Holds the first visible position; position 0 is the zoomable header.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Both values stay 0 when the header is not the first visible item. In that case
                // the first branch below always applies.
                int top = 0, toolbarBottom = 0;
                //得到视图rec第一子项
                if (firstVisibleItem == 0) {
                    // With position 0 visible, child 0 is the header, and its bottom edge is
                    // compared with the toolbar's bottom edge.
                    top = layoutManager.getChildAt(0).getBottom();
                    toolbarBottom = toolbar.getBottom();
                }

                // The header has scrolled fully off, or its bottom edge is at or above the
                // toolbar. The bar then gets the fixed translucent colour and the title shows. A
                // top of 0 is left out so an unmeasured header does not count as scrolled under.
                if (firstVisibleItem != 0 || (top <= toolbarBottom && top != 0)) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.translucent_black_list_bar_more));
                    // The status bar is given the same colour as the toolbar, so the two read as
                    // one strip.
                    StatusBarCompat.compat(PlaylistDetailActivity.this, getResources().getColor(R.color.translucent_black_list_bar_more));

                    // Reads albumDetail, so it expects a completed load when the list is scrolled.
                    tv_toolbar_title.setText(albumDetail.getName());
                    tv_toolbar_title.setVisibility(View.VISIBLE);
                    return;
                }
                // A header height of 0 means it has not been measured yet, and this return also
                // keeps headerSpanPx from being computed from it. Within 20 px of fully expanded,
                // the bar stays fully transparent and the title is hidden.
                if (musicListView.getmHeaderHeight() == 0 || musicListView.getmHeaderHeight() - top <= 20) {
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    StatusBarCompat.compat(PlaylistDetailActivity.this, 0);
                    tv_toolbar_title.setVisibility(View.INVISIBLE);
                    return;
                }
                // headerShownShare is the share of the header still showing below the toolbar, and
                // scale is the bar opacity. Example: header 600 px, toolbar bottom 150, header
                // bottom at 375 gives headerShownPx = 225, headerSpanPx = 450,
                // headerShownShare = 0.5 and scale = 0.5.
                float headerShownPx = top - toolbarBottom;
                float headerSpanPx = musicListView.getmHeaderHeight() - toolbarBottom;
                float headerShownShare = headerShownPx / headerSpanPx;
                float scale = 1 - headerShownShare;

                // scale is meant to run from 0 (header fully shown) to 1 (header bottom at the
                // toolbar). The 224 cap keeps the bar below full opacity.
                int barAlpha = Math.round(224 * scale);
                // Toolbar color is black with the alpha in the top byte: barAlpha * 0x01000000
                // shifts barAlpha into bits 24-31. For scale = 0.5, barAlpha = 112, giving
                // 0x70000000. At scale = 1 the alpha reaches 224 (0xE0000000), so the faded bar
                // stays slightly translucent.
                int color = Math.round(barAlpha * 0x01000000);
                toolbar.setBackgroundColor(color);
                StatusBarCompat.compat(PlaylistDetailActivity.this, color);
                // The title appears only once the bar is more than 30% faded in. Example:
                // headerShownShare 0.6 gives scale 0.4, so the title shows with alpha round(0.4 *
                // 255) = 102.
                if (scale > 0.3) {
                    tv_toolbar_title.setText(albumDetail.getName().trim());
                    // Title color is white (0x00FFFFFF) with alpha (1 - headerShownShare) * 255 in
                    // the top byte. For headerShownShare = 0.5 that is 128, giving 0x80FFFFFF, so the
                    // title fades in together with the bar.
                    tv_toolbar_title.setTextColor(Math.round((1 - headerShownShare) * 255) * 0x01000000 + 0x00FFFFFF);
                    tv_toolbar_title.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Requires the launching intent to carry extras, because getExtras() is dereferenced directly.
     * The progress view is shown only for this first load; reloads from onResume and from
     * broadcasts keep the list visible.
     */
    @Override
    public void processExtraData() {
        Intent intent = getIntent();
        playlistId = intent.getExtras().getString("playlistId");
        isPlaylist = intent.getExtras().getBoolean("isPlaylist");
        isUserPrivate = intent.getExtras().getBoolean("isUserPrivate");
        isGoingToPlay = intent.getExtras().getBoolean("isGoingToPlay");
        toPlayMusicId = intent.getExtras().getLong("musicId");
        // An empty or missing playlist id skips the load, which leaves albumDetail null.
        if (!StringUtil.isEmpty(playlistId)) {
            showProgress(true);
            loadPlaylistDetail();
        }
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
     * On API 19 and later, pushes the toolbar down by the status bar height so it sits below the
     * status bar. The built-in title is turned off because tv_toolbar_title shows the name
     * instead.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.topMargin = 0;
        } else {
            params.topMargin = StatusBarCompat.getStatusBarHeight(this);
        }
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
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
     * Shows one shared progress dialog, and isShowing avoids calling show twice when broadcasts
     * repeat. It then fetches the monthly product info through a signed URL. A valid result sets
     * both isVip and isHighQuality to true. An invalid result sets only isVip to false and leaves
     * isHighQuality unchanged. The dialog is dismissed on both outcomes.
     */
    public void processStreamMealExtraData() {
        Log.e(TAG, "processStreamMealExtraData: " );
        if (vipInfoPD == null) {
            vipInfoPD = new ProgressDialog(this);
            vipInfoPD.setMessage("正在加载VIP信息，请稍等");
        }
        if (!vipInfoPD.isShowing()) {
            vipInfoPD.show();
        }
        String url = SignaturGenUtil.createurl(Config.GET_NEW_MONTHLY_PRODUCT, Config.getMonthlyMealParams(), SignaturGenUtil.getAndSetDeviceKey(HttpHelper.getApikey()));
        OkHttpClientManager.gsonDFGetRequest(url, "login_MONTHLY_PRODUCT", new OkHttpClientManager.GsonResultCallback<NewStreamMealInfo>() {
            @Override
            public void onError(Call call, Exception e, int code) {
                vipInfoPD.dismiss();
                ToastHelper.getInstance().showShortToast("网络错误，加载Vip信息失败，请重试");
                return;
            }

            @Override
            public void onResponse(Call call, NewStreamMealInfo response) {

                if (response.isValid()) {
                    DataManager.getInstance().putBoolean("isVip", true);
                    DataManager.getInstance().putBoolean("isHighQuality", true);
                    Log.e(TAG, "onResponse:  isHighQuality" );
                } else {
                    DataManager.getInstance().putBoolean("isVip", false);
                }
                vipInfoPD.dismiss();
                Log.e(TAG, "onResponse:dismiss" );
            }
        });
    }

    /**
     * The "more" icon is an action view, so its click is handled by its own listener, not by
     * onOptionsItemSelected. Each click builds a new PlaylistMenu with sharing disabled and
     * delete, edit and add actions bound to the current playlist fields.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_userplaylist, menu);
        MenuItem item_more = menu.findItem(R.id.iv_more);
        View view_icon_more = item_more.getActionView();
        toolbar_icon_moreIV = (ImageView) view_icon_more.findViewById(R.id.icon_more);
        toolbar_icon_moreIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaylistMenu m = new PlaylistMenu(activity, PlaylistMenu.getLayoutView(activity), background_layout, "更 多");
                m.disableShare();
                m.setDeleteAction(new DeletePlaylistClickListener(playlistId, m));
                m.setEditAction(new EditPlayListListener(activity, m, playlistName,playlistId,playlistIntro,cover));
                m.setAddAction(new AddMusicToPlayListListener(activity, m));
                m.show();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Plays the anim_collect animation on the given view.
     */
    private void runCollectAnim(View targetView) {
        Animation collectionAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_collect);
        targetView.startAnimation(collectionAnim);
    }

    /**
     * Sends an app-local broadcast with the album id. Both broadcast senders need albumDetail to
     * be non-null.
     */
    private void sendRemoveAlbumCollectionBoradcast() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.lannero.music.receiver.remove_album_collection");
        mIntent.putExtra("albumId", albumDetail.getId());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
    }

    private void sendCollectAlbumBoradcast() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.lannero.music.receiver.collect_album");
        mIntent.putExtra("albumId", albumDetail.getId());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
    }

    /**
     * Checks that the share app is installed and supports the API before building the share menu.
     * Each failed check shows a long toast and returns.
     */
    public void onShareClick(View view) {
        if (!WxApiHelper.isWxInstalled()) {
            ToastHelper.getInstance().showLongToast("未安装微信...");
            return;
        } else if (!WxApiHelper.isWxSupportAPI()) {
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            return;
        }
        final WechatShareMenu shareMenu = new WechatShareMenu(activity, WechatShareMenu.getLayoutView(activity), view);
        shareMenu.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 is treated like no loaded album, and nothing is shared.
                if (albumDetail == null || albumDetail.getId() == 0) {
                    return;
                }
                // 0: share to a WeChat chat session
                shareAlbum(0, albumDetail.getId(), shareMenu);

            }
        });
        shareMenu.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumDetail == null || albumDetail.getId() == 0) {
                    return;
                }
                // 1: share to the WeChat timeline
                shareAlbum(1, albumDetail.getId(), shareMenu);
            }
        });
        shareMenu.show();
    }

    /**
     * Uses the cached cover when it is still usable. Otherwise it loads a 150 by 150 bitmap from
     * the big image URL with a fixed suffix appended. The share goes ahead even when the load
     * fails, with a null bitmap.
     */
    public void shareAlbum(final int shareType, final long albumId, final WechatShareMenu shareMenu) {
        if (sharebitmap != null && !sharebitmap.isRecycled()) {
            shareAlbumWx(shareType, albumId, sharebitmap, shareMenu);
        } else {
            //加载Music封面
            PicassoHelper.loadBitmap(albumDetail.getBigimg() + "@!150", 150, 150, new PicassoHelper.BitmapCallBack() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    sharebitmap = bitmap;
                    shareAlbumWx(shareType, albumId, sharebitmap, shareMenu);
                }

                @Override
                public void onBitmapFailed() {
                    sharebitmap = null;
                    shareAlbumWx(shareType, albumId, sharebitmap, shareMenu);
                }
            });
        }
    }

    /**
     * Records the sharing state through setSharing and Status.sharingType before the share call.
     * It then passes the album page URL, the album name and the bitmap to WxApiHelper and closes
     * the menu.
     */
    private void shareAlbumWx(int shareType, long albumId, Bitmap bitmap, WechatShareMenu shareMenu) {
        setSharing(true);
        Status.sharingType = Status.shareType.ALBUM_OR_MUSIC;
        WxApiHelper.shareWebPage(shareType, WxApiHelper.createShareAlbumUrl(String.valueOf(albumId)), albumDetail.getName(), bitmap);
        shareMenu.dismiss();
    }


    /**
     * Callback type for blurBackgroundListener, which receives the bitmap to show blurred behind
     * the content.
     */
    public interface BlurBackgroundListener {

        void onBlurBackground(Bitmap bitmap);

    }

}
