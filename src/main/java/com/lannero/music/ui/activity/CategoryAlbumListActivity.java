/*
 * Reads a menu id, a menu name, a content type and a menu-album flag from the launching Intent. It
 * picks a list or grid layout by content type and pages items from one of three endpoints into a
 * MoreAdapter. findViews requests the first page, and later pages are requested when the list can
 * no longer scroll down. loadData sets the loading flag, and showInfos and the error handlers
 * clear it. Each non-empty page advances startItem by its size.
 */
package com.lannero.music.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.entity.CurrencyInfo;
import com.lannero.music.entity.MoreListResponse;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.MoreAdapter;
import com.lannero.music.util.DfimLog;
import com.lannero.music.util.itemdecoration.GridDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Activity that lists the items of a menu, loading further pages as the list is scrolled.
 */
public class CategoryAlbumListActivity extends TranslucentStatusBarPlayingBarActivity {
    private static final String TAG = CategoryAlbumListActivity.class.getSimpleName();
    private String menuName;
    private String moreType;
    private long menuId;
    private TextView tv_bar_title;
    private RecyclerView mRecyclerView;
    private MoreAdapter mAdapter;
    /**
     * Offset of the next page: the number of items received so far, plus one for menu albums,
     * which start at 1. For example, after two full pages of 20, a normal list asks from 40 and a
     * menu album from 41.
     */
    private int startItem = 0;
    private final int PageSize = 20;
    /**
     * True from the start of a request until its page or error arrives, so the scroll listener
     * cannot send overlapping requests.
     */
    private boolean loading;
    private List<CurrencyInfo> albumlistItems = new ArrayList<>();
    private boolean asMenuAlbum;
    private RelativeLayout toolbar_back;
    private LinearLayout progressContainer;

    public CategoryAlbumListActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_artist_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getIntentData() {
        // Missing extras leave menuName and moreType null, menuId 0 and asMenuAlbum false.
        menuName = getIntent().getStringExtra("menuname");
        moreType = getIntent().getStringExtra("moretype");
        menuId = getIntent().getLongExtra("menuid", 0);
        asMenuAlbum = getIntent().getBooleanExtra("asMenuAlbum", false);
    }

    @Override
    public void findViews() {
        super.findViews();
        // The extras must be read first, because the title, the layout choice and the adapter all
        // use them.
        getIntentData();

        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);
        initToolBarTitle();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Layout follows moreType: Album and unknown types get a vertical list, Musiclist gets a
        // 3-column grid, and Video, Goods and URL get a 2-column grid.
        if (!TextUtils.isEmpty(moreType)) {
            switch (moreType) {
                case "Album":
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                    break;
                case "Musiclist":
                    // The grid cases add side padding, bottom padding sized by the playing-bar
                    // height dimension, and a GridDecoration for spacing between cells.
                    int padding = getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp);
                    mRecyclerView.setPadding(padding, 0, padding, getResources().getDimensionPixelOffset(R.dimen.height_playing_bar));
                    mRecyclerView.addItemDecoration(new GridDecoration(getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp), getResources().getDimensionPixelOffset(R.dimen.recycler_view_divider_vertical)));
                    mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                    break;
                case "Video":
                case "Goods":
                case "URL":
                    int paddingEdge = getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp);
                    mRecyclerView.setPadding(paddingEdge, 0, paddingEdge, getResources().getDimensionPixelOffset(R.dimen.height_playing_bar));
                    mRecyclerView.addItemDecoration(new GridDecoration(getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp), getResources().getDimensionPixelOffset(R.dimen.recycler_view_divider_vertical)));
                    mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                    break;
                default:
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                    break;
            }
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) turns false at the bottom of the list. The loading flag
                // stops repeated scroll events there from requesting the same page twice.
                if (!recyclerView.canScrollVertically(1) && !loading) {
                    loadData();
                }
            }
        });
        mAdapter = new MoreAdapter(albumlistItems, moreType);
        mRecyclerView.setAdapter(mAdapter);
        showProgress(true);
        loadData();

        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {
        DfimLog.debugLog(getClass().getSimpleName(), "start position = " + startItem);
        loading = true;
        if (asMenuAlbum) {
            // The menu-album request starts at 1 rather than 0, so an initial offset of 0 is moved
            // to 1 once; later offsets already include it.
            if (startItem == 0) {
                startItem = 1;
            }
            OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMenuAlbumUrl(menuId, startItem, PageSize), "loadMenuAlbum", new OkHttpClientManager.GsonResultCallback<List<CurrencyInfo>>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    showProgress(false);
                }

                @Override
                public void onResponse(Call call, List<CurrencyInfo> response) {
                    showInfos(response);
                }
            });

        } else {
            // With no content type there is no non-menu endpoint to call, so loading is cleared
            // and nothing is requested.
            if (TextUtils.isEmpty(moreType)) {
                showProgress(false);
                return;
            }
            // Album uses the group album list URL with 1 as its first argument; every other type
            // goes through the generic more-type URL.
            if (moreType.equals("Album")) {
                OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumListUri(1, menuId, startItem, PageSize), "loadGroupAlbumList", new OkHttpClientManager.GsonResultCallback<MoreListResponse>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showProgress(false);
                    }

                    @Override
                    public void onResponse(Call call, MoreListResponse moreListResponse) {
                        showInfos(moreListResponse.getInfos());
                    }
                });
            } else {
                OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMoreTypeUrl(menuId, moreType, startItem, PageSize), "moreTypeList", new OkHttpClientManager.GsonResultCallback<MoreListResponse>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showProgress(false);
                    }

                    @Override
                    public void onResponse(Call call, MoreListResponse moreListResponse) {
                        showInfos(moreListResponse.getInfos());
                    }
                });
            }
        }
    }

    private void showProgress(boolean isLoading) {
        // This also sets or clears the loading flag, so every path that hides the progress view
        // re-enables paging.
        loading = isLoading;
        progressContainer.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void showInfos(List<CurrencyInfo> albumlist) {
        showProgress(false);
        // A null or empty page leaves startItem unchanged, so the next scroll to the bottom asks
        // for the same offset again.
        if (albumlist == null || albumlist.size() == 0) {
            return;
        }
        // The offset grows by the number of items actually received, not by PageSize. A short last
        // page of 7 after a first page of 20 moves it from 20 to 27.
        startItem = startItem + albumlist.size();
        albumlistItems.addAll(albumlist);
        mAdapter.notifyDataSetChanged();
    }

    private void initToolBarTitle() {
        tv_bar_title.setText(menuName);
    }
}
