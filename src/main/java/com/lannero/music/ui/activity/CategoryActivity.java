/*
 * Builds the discover list from two group-list requests sent together, one for artist groups and
 * one for album groups. Each callback stores its result and increments a shared AtomicInteger.
 * Whichever callback brings the counter to 2, success or error, hides the progress view and passes
 * both results to rearrageDiscoverList. That method keeps a fixed subset of the album groups,
 * ranks and sorts them, and shows them through DiscoverListAdapter. Loading happens once, on the
 * first onResume.
 */
package com.lannero.music.ui.activity;

import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.AlbumGroupList;
import com.lannero.music.bean.online.ArtistGroupList;
import com.lannero.music.bean.online.GroupItem;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.DiscoverListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

public class CategoryActivity extends TranslucentStatusBarPlayingBarActivity {
    private static final String TAG = "CategoryActivity";
    private static final String REQUEST_TAG = "Discover";

    private Toolbar toolbar;
    private View backgroundLayout;
    private TextView searchTextView;

    private ListView discoverListView;
    private LinearLayout progressContainer;
    private DiscoverListAdapter adapter;
    private ArrayList<Object> discoverList;
    /**
     * Guards onResume so the two requests go out only on the first resume, not each time the
     * screen returns to the front.
     */
    private boolean isFirstLoad = true;

    private ArtistGroupList artistList;
    private AlbumGroupList albumList;
    /**
     * Holds the ranked album groups before they are copied into discoverList. It is never cleared,
     * so the empty-list check in rearrageDiscoverList is what prevents duplicates.
     */
    private ArrayList<GroupItem> arrageList;

    /**
     * Counts finished requests, successes and failures alike, so 2 means both are done.
     * incrementAndGet makes exactly one callback see the value 2.
     */
    private AtomicInteger loadingStatus = new AtomicInteger(0);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    public void findViews() {
        super.findViews();
        searchTextView = (TextView) findViewById(R.id.search_textview);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: searchTextView");
            }
        });
        discoverListView = (ListView) findViewById(android.R.id.list);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);

        discoverList = new ArrayList<>();
        adapter = new DiscoverListAdapter(CategoryActivity.this, discoverList);
        arrageList = new ArrayList<>();

        discoverListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstLoad) {
            // Reset only before a fetch starts.
            loadingStatus.set(0);
            loadData();
            isFirstLoad = false;
        }
    }

    /**
     * 设置监听
     */
    @Override
    public void setViewListener() {
        // A view holds one click listener, so this replaces the logging listener from findViews
        // whenever it runs after findViews.
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startSearchActvity(CategoryActivity.this);
            }
        });
    }

    /**
     * The progress view and the list are shown in turn, never both at once.
     */
    private void showProgress(boolean show) {
        progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        discoverListView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void loadData() {
        showProgress(true);
        Log.d(TAG, "loadData: " + HttpHelper.getArtistGroupListUri());
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getArtistGroupListUri(), "ArtistGroupListRequest", new OkHttpClientManager.GsonResultCallback<ArtistGroupList>() {
            @Override
            public void onResponse(Call call, ArtistGroupList response) {
                // The artist list is only null-checked later; none of its groups are added to
                // discoverList.
                artistList = response;
                // Both error handlers also advance the counter, so a failed request still hides
                // the progress view.
                if (loadingStatus.incrementAndGet() == 2) {
                    showProgress(false);
                    rearrageDiscoverList(albumList, artistList);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (loadingStatus.incrementAndGet() == 2) {
                    showProgress(false);
                    rearrageDiscoverList(albumList, artistList);
                }
            }
        });

        Log.d(TAG, "loadData: " + HttpHelper.getAlbumGroupListUri());
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumGroupListUri(), "AlbumGroupListRequest", new OkHttpClientManager.GsonResultCallback<AlbumGroupList>() {
            @Override
            public void onResponse(Call call, AlbumGroupList response) {
                // Each album group is given type 4 before it is stored and later listed.
                for (GroupItem item : response) {
                    item.setType(4);
                }

                albumList = response;
                if (loadingStatus.incrementAndGet() == 2) {
                    showProgress(false);
                    rearrageDiscoverList(albumList, artistList);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (loadingStatus.incrementAndGet() == 2) {
                    showProgress(false);
                    rearrageDiscoverList(albumList, artistList);
                }
            }
        });
    }

    /**
     * rearrage the order of the group list
     *
     * @param albumGroupList  albumGroupList
     * @param artistGroupList artistGroupList
     */
    private void rearrageDiscoverList(AlbumGroupList albumGroupList, ArtistGroupList artistGroupList) {
        // Runs only when both requests succeeded and nothing is listed yet. If either request
        // failed, its field is still null, and the list stays empty with the progress view already
        // hidden.
        if (albumGroupList != null && artistGroupList != null && discoverList.size() <= 0) {
            int size = albumGroupList.size();
            // Walks the album groups from the end. Groups whose id matches none of the five cases
            // are dropped, and the rest get a fixed rank from 1 to 5. For example, ids 131, 132
            // and 140 give ranks 4 and 1, and the 140 group is left out.
            for (int i = size - 1; i >= 0; i--) {
                GroupItem groupItem = albumGroupList.get(i);
                switch ((int) groupItem.getId()) {
                    case 132:
                        groupItem.setOrderIndex(1);
                        arrageList.add(groupItem);
                        break;
                    case 134:
                        groupItem.setOrderIndex(2);
                        arrageList.add(groupItem);
                        break;
                    case 135:
                        groupItem.setOrderIndex(3);
                        arrageList.add(groupItem);
                        break;
                    case 131:
                        groupItem.setOrderIndex(4);
                        arrageList.add(groupItem);
                        break;
                    case 133:
                        groupItem.setOrderIndex(5);
                        arrageList.add(groupItem);
                        break;
                    default:
                        break;
                }
            }
            // A new GroupItem serves as the Comparator that orders arrageList before it is
            // appended and the adapter is refreshed.
            Collections.sort(arrageList, new GroupItem());
            discoverList.addAll(arrageList);
            adapter.notifyDataSetChanged();
        }
    }
}
