/*
 * Shows the songs of one user-created playlist. The playlist id, name and private flag come from
 * the launching intent, a JSON request built from the id and the current account number is posted,
 * and the returned DetailPlaylistBean is pushed into UserPlayListDetailAdapter. findViews must run
 * before processExtraData, because showProgress and the response callback use the views and
 * adapter it creates. While the list scrolls, the toolbar and status bar fade from transparent to
 * dark as the pull-to-zoom header slides under the toolbar, and the adapter calls back through
 * BlurBackgroundListener to put a blurred bitmap behind the content.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.playlist.DetailPlaylistBean;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.bean.playlist.TracksInfo;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.UserPlayListDetailAdapter;
import com.lannero.music.util.ActionBarStatusUtil;
import com.lannero.music.util.DataManager;
import com.lannero.music.widget.pulltozoom.PullZoomBaseView;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.google.gson.Gson;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

//用户创建歌单的详情
public class UserPlaylistDetailActivity extends PlayingBarActivity {

    private PullZoomRecyclerView musicListView;
    private LinearLayout progressContainer;
    private RelativeLayout contentLayout;
    private TextView tv_toolbar_title;
    private UserPlayListDetailAdapter arrayAdapter;
    private List<TracksInfo> mPlaylist = new ArrayList<>();
    private DetailPlaylistBean mPlaylistBean;
    private Toolbar toolbar;
    private long playlistId;

    private BlurView mBlurView;
    private RelativeLayout toolbar_back;
    private ImageView toolbar_icon_moreIV;

    private DetailPlaylistBean playlistBean;
    private boolean isUserPrivate;
    private boolean headerResetFlag;
    private Bitmap sharebitmap;

    /**
     * The adapter supplies the bitmap; it becomes the background of background_layout, and
     * BlurView blurs that layout with radius 25, clearing each frame with the window's decor
     * background.
     */
    private BlurBackgroundListener blurBackgroundListener = new BlurBackgroundListener() {
        @Override
        public void onBlurBackground(Bitmap bitmap) {
            final BitmapDrawable drawable = new BitmapDrawable(bitmap);
            background_layout.setBackgroundDrawable(drawable);
            mBlurView.setupWith(background_layout)
                    .setFrameClearDrawable(activity.getWindow().getDecorView().getBackground())
                    .setBlurAlgorithm(new SupportRenderScriptBlur(activity))
                    .setBlurRadius(25f)
                    .setHasFixedTransformationMatrix(false);
        }
    };

    //歌单的名字
    private String playlistName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarStatusUtil.setDarkStatusWhite(activity, false);
    }

    @Override
    public void processExtraData() {

        Intent intent = getIntent();
        // The launching intent must carry extras; an id of 0 or less, which is also the default
        // when the extra is absent, skips both showProgress and the request.
        playlistId = intent.getExtras().getLong("playListId");
        playlistName = intent.getExtras().getString("playlistName");
        isUserPrivate = intent.getExtras().getBoolean("isUserPrivate");
        if (playlistId > 0) {
            showProgress(true);
            loadData();
        }
    }

    private void loadData() {
        // The request body is the Gson JSON of the playlist id as a string plus the stored account
        // number, and the response is parsed into a DetailPlaylistBean.
        String url = HttpHelper.getUserPlaylistDetaillUrl();
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setPlaylistID(String.valueOf(playlistId));
        requestPlaylistBean.setAccountNo(DataManager.getInstance().getAccountno());
        String jsonStr = new Gson().toJson(requestPlaylistBean);
        OkHttpClientManager.gsonPostRequestForRaw(url, "TEST", jsonStr, new OkHttpClientManager.GsonResultCallback<DetailPlaylistBean>() {
            @Override
            public void onError(Call request, Exception e, int errorCode) {
                Log.e("loadData", "code: " + errorCode);
                // On failure only the code is logged and the spinner is swapped back for the list,
                // which keeps whatever bean the adapter already holds.
                showProgress(false);
            }

            @Override
            public void onResponse(Call request, DetailPlaylistBean playlistBean) {
                Log.e("loadData", "onResponse: " + playlistBean);
                mPlaylistBean = playlistBean;
                // The adapter was built in findViews with mPlaylistBean, normally still null then;
                // this hands it the fetched bean and redraws every row.
                arrayAdapter.setPlaylistBean(mPlaylistBean);
                arrayAdapter.notifyDataSetChanged();
                showProgress(false);
            }
        });
    }

    /**
     * The progress container and the list are always shown alternately, never together.
     */
    private void showProgress(boolean show) {
        progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        musicListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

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
        // Read again here because the adapter needs the id and privacy flag at construction,
        // independent of processExtraData.
        playlistId = getIntent().getExtras().getLong("playListId");
        isUserPrivate = getIntent().getExtras().getBoolean("isUserPrivate");
        arrayAdapter = new UserPlayListDetailAdapter(
                this,
                mPlaylistBean,
                musicListView,
                playlistId,
                isUserPrivate,
                blurBackgroundListener
        );
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        musicListView.setLayoutManager(layoutManager);
        arrayAdapter.setMaskVisible(true);
        musicListView.setAdapter(arrayAdapter);
        headerResetFlag = true;
        musicListView.setOnPullZoomListener(new PullZoomBaseView.OnPullZoomListener() {
            @Override
            public void onPullZooming(float newScrollValue) {
                // A pull of more than 50 in either direction hides the header mask.
                // headerResetFlag is set true only in findViews, so this hide-and-redraw happens
                // on the first such pull only, while onPullZoomEnd restores the mask after every
                // pull.
                if (Math.abs(newScrollValue) > 50 && headerResetFlag) {
                    arrayAdapter.setMaskVisible(false);
                    arrayAdapter.notifyDataSetChanged();
                    headerResetFlag = false;
                }
            }

            @Override
            public void onPullZoomEnd(float newScrollValue) {
                arrayAdapter.setMaskVisible(true);
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPullStart() {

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

    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            clickParams.topMargin = 0;
        } else {
            // From KitKat on, the toolbar is pushed down by the status bar height so it is not
            // drawn behind the status bar.
            clickParams.topMargin = StatusBarCompat.getStatusBarHeight(this);
        }
        toolbar.setLayoutParams(clickParams);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    @Override
    public void setViewListener() {
        musicListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager m = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                int first = m.findFirstVisibleItemPosition();
                int headerTop = 0;
                int toolbarBottom = 0;

                // headerTop is the header's bottom edge, measured only while the header at
                // position 0 is the first visible item; otherwise the else branch below applies.
                if (first == 0) {
                    View child;
                    child = m.getChildAt(0);
                    headerTop = child.getBottom();
                    toolbarBottom = toolbar.getBottom();
                }

                if (first == 0 && (headerTop > toolbarBottom || headerTop == 0)) {

                    // If the header height is unknown (0) or the header has scrolled by 20 px or
                    // less, the bars stay fully transparent and the title stays hidden.
                    if (musicListView.getmHeaderHeight() == 0
                            || (musicListView.getmHeaderHeight() - headerTop) <= 20) {
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                        StatusBarCompat.compat(UserPlaylistDetailActivity.this,
                                0);
                        tv_toolbar_title.setVisibility(View.INVISIBLE);
                    } else {
                        // alpha rises from 0 to 1 as the header bottom moves up to the toolbar
                        // bottom; e.g. header 600, toolbarBottom 200, headerTop 400 gives 1 -
                        // 200/400 = 0.5.
                        float alpha = 1
                                - (float) (headerTop - toolbarBottom)
                                / (musicListView.getmHeaderHeight() - toolbarBottom);
                        // Scales the alpha byte over black, capped at 224: for alpha 0.5, 112 *
                        // 0x01000000 = 0x70000000; bytes of 128 and up wrap to a negative int but
                        // keep the intended ARGB bits.
                        int color = Math.round(Math.round(224 * alpha) * 0x01000000);
                        toolbar.setBackgroundColor(color);
                        StatusBarCompat.compat(UserPlaylistDetailActivity.this,
                                color);

                        if (alpha > 0.3) {
                            tv_toolbar_title.setText(playlistName);
                            tv_toolbar_title
                                    .setTextColor(Math.round(255 * alpha) * 0x01000000 + 0xFFFFFF);
                            tv_toolbar_title.setVisibility(View.VISIBLE);
                        }
                    }
                } else {

                    // Once the header has scrolled above the toolbar or out of view, the bars use
                    // the fixed translucent_black_list_bar_more colour and the title stays
                    // visible.
                    toolbar.setBackgroundColor(getResources().getColor(R.color.translucent_black_list_bar_more));
                    StatusBarCompat.compat(UserPlaylistDetailActivity.this, getResources().getColor
                            (R.color.translucent_black_list_bar_more));
                    tv_toolbar_title.setText(playlistName);
                    tv_toolbar_title
                            .setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_userplaylist, menu);
        // The more icon lives in the menu item's action view, so it is looked up inside that view
        // after inflation.
        MenuItem item_icon_more = menu.findItem(R.id.iv_more);
        View view = item_icon_more.getActionView();
        toolbar_icon_moreIV = (ImageView) view.findViewById(R.id.icon_more);
        toolbar_icon_moreIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lets the adapter hand a bitmap back to this activity for the blurred background.
     */
    public interface BlurBackgroundListener {
        void onBlurBackground(Bitmap bitmap);
    }


    @Override
    protected int getLayoutId() {
        // Reuses the album detail layout, which must contain every id looked up in findViews and
        // initToolBar.
        return R.layout.activity_album_detail;
    }


}
