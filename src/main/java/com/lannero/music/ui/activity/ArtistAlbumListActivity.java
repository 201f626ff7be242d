/*
 * Shows one artist's albums as a paged list under a zooming header, with the artist's detail
 * fetched by a separate request. processExtraData reads the GroupItem and calls initData, which
 * requests the first page of PageSize albums and the detail. Later pages are requested by the
 * scroll listener when the list end comes into view, and onResume requests again while the list is
 * empty. The isloading flag is shared by onResume, the scroll listener and both page callbacks, so
 * neither scrolling nor a resume starts another page while one is pending. The same listener
 * switches the toolbar between transparent and tinted, and the adapter hands back a bitmap that
 * becomes the blurred backdrop.
 */
package com.lannero.music.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.Album;
import com.lannero.music.bean.online.ArtistDetail;
import com.lannero.music.bean.online.BoutiqueColumnDetail;
import com.lannero.music.bean.online.GroupItem;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.AlbumlistAdapter;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.util.NavigationBarUtil;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Artist all albums
 */

public class ArtistAlbumListActivity extends TranslucentStatusBarPlayingBarActivity {

    private static final String TAG = ArtistAlbumListActivity.class.getSimpleName();

    private PullZoomRecyclerView recyclerView;

    private ArtistDetail artistDetail;

    /**
     * Albums accumulated across pages. The list is passed to the adapter at construction; each
     * page is appended here and the adapter is then notified.
     */
    private List<Album> albumlistItems = new ArrayList<>();

    private AlbumlistAdapter albumlistAdapter;

    /**
     * Offset of the next page. It rises by PageSize on each successful response, even when fewer
     * albums came back.
     */
    private int startItem = 0;

    //Number of albums requested per page
    private final int PageSize = 15;

    private LinearLayout progressContainer;

    private RelativeLayout contentLayout;

    private TextView tv_toolbar_title;

    private RelativeLayout toolbar_back;

    /**
     * Intent payload whose id is the artist id used by both requests, so it must be set before
     * initData or loadData runs.
     */
    private GroupItem item;

    /**
     * Rows shown ahead of the albums. It is refreshed from the adapter on every scroll and
     * subtracted in the end-of-list test.
     */
    private int headItemCount = 1;

    /**
     * Set at the start of every loadData call and cleared in its onResponse or onError. While it is
     * true, scrolling does not request another page.
     */
    private boolean isloading = false;

    private BlurView mBlurView;

    public interface BlurBackgroundListener {
        void onBlurBackground(Bitmap bitmap);
    }

    /**
     * Called with a bitmap that is set as the background of the inherited background_layout.
     * mBlurView is then set up to blur that layout with radius 25 through RenderScript, clearing
     * frames with the window's decor background.
     */
    private BlurBackgroundListener blurBackgroundListener = new BlurBackgroundListener() {
        @Override
        public void onBlurBackground(Bitmap bitmap) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            background_layout.setBackgroundDrawable(bitmapDrawable);

            float radius = 25f;
            mBlurView.setupWith(background_layout)
                    .setFrameClearDrawable(activity.getWindow().getDecorView().getBackground())
                    .setBlurAlgorithm(new SupportRenderScriptBlur(activity))
                    .setBlurRadius(radius)
                    .setHasFixedTransformationMatrix(false);
        }
    };

    public void findViews() {
        super.findViews();

        progressContainer = findViewById(R.id.progress_container);
        recyclerView = findViewById(android.R.id.list);
        contentLayout = findViewById(R.id.content_layout);
        mBlurView = findViewById(R.id.background_blur_view);
        // The adapter gets whatever artistDetail holds at this point. initData's detail callback
        // later pushes the loaded one through setArtistDetail.
        albumlistAdapter = new AlbumlistAdapter(this,recyclerView,artistDetail,albumlistItems,blurBackgroundListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(albumlistAdapter);
        albumlistAdapter.setOnItemClickListener(new AlbumlistAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, Album album) {
                // When BaseActivity.comeFrom is "addMusic", a tap opens the chooser that adds the
                // album's music to a playlist, passing 0 as the last argument. Otherwise it opens
                // the album detail.
                String temp = BaseActivity.comeFrom;
                if (temp.equals("addMusic")) {
                    UIHelper.startChooseMusicToPlaylistActivity(ArtistAlbumListActivity.this,album.getId(),0);
                }else {
                    UIHelper.startAlbumDetailActivity(ArtistAlbumListActivity.this,album.getId());
                }
            }
        });

        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        toolbar_back = findViewById(R.id.toolbar_back);

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(
                R.id.toolbar);
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
        // On KitKat and later the toolbar gets a top margin equal to the status bar height, so it
        // starts below the status bar. Earlier versions get no margin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            toolbarParams.topMargin = 0;
        } else {
            toolbarParams.topMargin = StatusBarCompat.getStatusBarHeight(this);
        }
        toolbar.setLayoutParams(toolbarParams);

        setSupportActionBar(toolbar);
        // The built-in title stays off because tv_toolbar_title shows the artist name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * The progress view and the list are never visible together.
     */
    private void showProgress(boolean show) {
        progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A resume requests the page at the current startItem only while the list is still empty
        // and no page is loading (the first resume comes while initData's is).
        if (!isloading && albumlistItems.isEmpty()) loadData();

        // Progress stays up while a page request is pending, including the one initData started;
        // otherwise the list shows.
        showProgress(isloading);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setViewListener() {
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                View firstView = null;
                int firstViewBottom = 0;
                int toolbarBottom = 0;
                // Both bottoms are measured only while position 0, the header row, is on screen;
                // otherwise both stay 0.
                if (firstVisibleItem == 0) {
                    firstView = linearLayoutManager.getChildAt(0);
                    firstViewBottom = firstView.getBottom();
                    toolbarBottom = toolbar.getBottom();
                }
                // The toolbar is transparent and the title hidden while the header's bottom edge
                // is still below the toolbar's bottom, or reads 0. For example, a header bottom of
                // 600 against a toolbar bottom of 200 gives transparent.
                if (firstVisibleItem == 0 && (firstViewBottom > toolbarBottom || firstViewBottom == 0)) {
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    StatusBarCompat.compat(ArtistAlbumListActivity.this, 0);
                    tv_toolbar_title.setVisibility(View.INVISIBLE);
                } else if (!(firstViewBottom > toolbarBottom)) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.translucent_black_list_bar_more));
                    StatusBarCompat.compat(ArtistAlbumListActivity.this, getResources().getColor(R.color.translucent_black_list_bar_more));
                    if (artistDetail != null) {
                        tv_toolbar_title.setText(artistDetail.getArtistName());
                    }
                    tv_toolbar_title.setVisibility(View.VISIBLE);
                }

                headItemCount = albumlistAdapter.getHeaderViewCount();

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();

                // With 1 header and 15 albums the total is 16. Position 10 first with 5 visible
                // gives 15 == 16 - 1, which requests the next page. Because the test is equality,
                // it fires only when the sum lands exactly on that value.
                if (visibleItemCount + manager.findFirstVisibleItemPosition() == totalItemCount - headItemCount) {
                    if (!isloading) {
                        loadData();
                    }
                }
            }
        });
    }

    @Override
    public void processExtraData() {
        // The GroupItem stored under "albumAttrs" supplies the artist id.
        item = getIntent().getParcelableExtra("albumAttrs");

        initData();
    }

    private void initData() {
        // The page and detail requests run independently. If the detail fails, artistDetail stays
        // as it was and the tinted toolbar shows no name.
        loadData();
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getArtistDetailUri(item.getId()), "getArtistDetail", new OkHttpClientManager.GsonResultCallback<ArtistDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Call call, ArtistDetail artist) {
                artistDetail = artist;
                albumlistAdapter.setArtistDetail(artistDetail);
                albumlistAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadData() {
        isloading = true;
        String uri = "";
        // album type 3: artist albums
        uri = HttpHelper.getAlbumListUri(3, item.getId(), startItem, PageSize);
        Log.e(TAG, "loadData: " + uri );

        OkHttpClientManager.gsonDFGetRequest(uri, "loadArtistOrBoutiqueAlbumList", new OkHttpClientManager.GsonResultCallback<BoutiqueColumnDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // startItem is left unchanged, so a later scroll or resume asks for the same page
                // again. Clearing isloading is what allows that retry.
                isloading = false;
                displayListView(0);
            }

            @Override
            public void onResponse(Call call, BoutiqueColumnDetail response) {
                // A null album list adds nothing, yet startItem still advances and the total is
                // still passed on.
                List<Album> albumlist = response.getAlbum();
                startItem += PageSize;
                if (albumlist != null)
                    albumlistItems.addAll(albumlist);
                // The total arrives as a string and is parsed to an int for the adapter.
                albumlistAdapter.setTotal(Integer.parseInt(response.getTotal()));
                displayListView(albumlist != null ? albumlist.size() : 0);
                // isloading is cleared only after the new albums are in the list, so the next
                // end-of-list test sees the updated count.
                isloading = false;
                albumlistAdapter.setIsFinishLoading(true);
                albumlistAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * size is ignored; both callbacks use this only to hide the progress view.
     */
    private void displayListView(int size) {
        showProgress(false);
    }

    /**
     * Adds a bottom margin to the content layout when the device has a navigation bar.
     */
    public void initNavigationBarIfHas() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //check if has navigation bar
            if (NavigationBarUtil.checkDeviceHasNavigationBar(this)) {
                // New FrameLayout params are copied from the current ones so that only the bottom
                // margin changes, set to the navigation bar height.
                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(contentLayout.getLayoutParams());
                rootParams.bottomMargin = NavigationBarUtil.getNavigationBarHeight(this);
                contentLayout.setLayoutParams(rootParams);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_artist_album_list;
    }

}
