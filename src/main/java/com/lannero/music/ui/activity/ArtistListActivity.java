/*
 * Shows the artists of one group as a ListView that grows page by page. processExtraData reads the
 * group id and title from the intent and shows progress. onResume fetches the first page while
 * startItem is 0. The scroll listener fetches the next page when the list comes to rest with the
 * row just past the last artist in view and the footer still in loading state. Each response
 * appends artists, advances startItem by the count received, and puts the footer in finish mode
 * once a page comes back shorter than maxItem. Tapping an artist opens that artist's album list.
 */
package com.lannero.music.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.Artist;
import com.lannero.music.bean.online.ArtistList;
import com.lannero.music.bean.online.Artists;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.ListFooter;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.ArtistlistAdapter;

import okhttp3.Call;

/**
 * Artist list
 */

public class ArtistListActivity extends TranslucentStatusBarPlayingBarActivity {

    private static final String TAG = ArtistListActivity.class.getSimpleName();
    private ListView artistlistView;

    /**
     * Artists accumulated across pages and handed to the adapter, which is notified after each
     * response.
     */
    private Artists albumlistItems = new Artists();

    private ArtistlistAdapter artistlistAdapter;

    /**
     * Offset of the next page, advanced by the number of artists actually received. It stays 0 if
     * the first page is empty, so each resume retries it.
     */
    private int startItem = 0;

    //Number of artists requested per page
    private int maxItem = 20;

    private LinearLayout progressContainer;

    private TextView tv_bar_title;

    private long artistGroupId;

    protected ListFooter footer;

    private Artists mArtists;

    private String columnName;

    private String id;

    /**
     * Set while a request is pending; loadData returns early while it is true.
     */
    private boolean loading = false;

    @Override
    protected void onResume() {
        super.onResume();
        // A resume requests the first page only while nothing has been loaded yet.
        if (startItem == 0) {
            loadData();
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);

        artistlistView = (ListView) findViewById(android.R.id.list);

        tv_bar_title = (TextView) findViewById(R.id.tv_bar_title);

        initToolBarTitle();

        artistlistAdapter = new ArtistlistAdapter(ArtistListActivity.this, albumlistItems);

        // The footer is attached to the list, and its status gates scroll-triggered loads.
        footer = ListFooter.initListFooter(ArtistListActivity.this, artistlistView);

        artistlistView.setAdapter(artistlistAdapter);
    }

    @Override
    public void setViewListener() {

        artistlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions that yield no Artist (null) are ignored.
                Artist artist = (Artist) artistlistView.getItemAtPosition(i);
                if (artist != null) {
                    UIHelper.startArtistAlbumlistActivity(ArtistListActivity.this,artist.getId(), artist.getName());
                    Log.d(TAG, "onClick: " + artist.getName());
                }
            }
        });
        artistlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Updated on every onScroll and read when scrolling stops.
            int lastVisibleIndex = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // With 20 artists, first position 13 and 8 visible give 13 + 8 - 1 = 20, which
                // equals the count and loads the next page once scrolling is idle.
                if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == artistlistAdapter.getCount()
                        && footer.getStatus().equals(ListFooter.Status.loading)) {
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    @Override
    public void processExtraData() {
        // The title is read under "barTitleId" here as a String, and again in initToolBarTitle as
        // a CharSequence.
        artistGroupId = getIntent().getExtras().getLong("groupId");
        columnName = getIntent().getExtras().getString("barTitleId");
        // Progress stays up until the first response arrives.
        showProgress(true);
    }


    private void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        Log.d(TAG, "loadData: " + HttpHelper.getArtistGroupDetailUri(String.valueOf(artistGroupId), startItem, maxItem) );
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getArtistGroupDetailUri(String.valueOf(artistGroupId), startItem, maxItem), "loadAlbumGroupDetail", new OkHttpClientManager.GsonResultCallback<ArtistList>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // startItem is untouched, so the same page is requested on the next trigger. The
                // progress view is not hidden here.
                loading = false;
                ToastHelper.getInstance().showShortToast("Error");
            }

            @Override
            public void onResponse(Call call, ArtistList response) {
                loading = false;
                // An empty page leaves startItem and the list unchanged.
                if (response.getList().size() > 0) {
                    startItem += response.getList().size();
                    albumlistItems.addAll(response.getList());
                }
                displayListView(response.getList().size());
            }
        });
    }

    private void showProgress(boolean show) {
        progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        artistlistView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void displayListView(int size) {
        showProgress(false);
        // A full page of 20 keeps the footer loading; a page of 7 (7 < 20) marks the last page.
        if (size < maxItem) {
            footer.setFinishMode();
        }
        if (artistlistAdapter != null)
            artistlistAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_artist_list;
    }

    private void initToolBarTitle() {
        tv_bar_title.setText(getIntent().getCharSequenceExtra("barTitleId"));
    }
}
