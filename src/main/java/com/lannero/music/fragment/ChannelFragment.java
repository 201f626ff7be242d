/*
 * Loads the category groups once, makes a tab of each, and loads the albums of the selected group
 * page by page into mAlbums for MoreAdapter. Selecting a tab restarts paging through selectGroup.
 * Scrolling to the end asks for the next page while the last one was full, and the retry text
 * reloads the groups when none arrived and the albums otherwise. Each album reply is checked
 * against mCurrentGroup, so a reply for a category the user has left is dropped. showState shows
 * the list only while neither the spinner nor the retry text is up.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.AlbumGroupList;
import com.lannero.music.bean.online.GroupItem;
import com.lannero.music.entity.CurrencyInfo;
import com.lannero.music.entity.MoreListResponse;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.MoreAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;
import com.lannero.music.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The whole content of ChannelActivity: the music categories (album groups from the backend) as
 * tabs, and the albums of the selected category below, 20 per page, loaded further as the list
 * is scrolled to its end. A tapped album opens its detail (or the track picker while adding
 * music to a playlist). A failed load offers a retry.
 */
public class ChannelFragment extends BaseFragment {
    /**
     * Also decides whether more may follow: a group of exactly 40 albums gives pages of 20 and 20,
     * then one empty request before paging stops.
     */
    private static final int PAGE_SIZE = 20;
    /** getAlbumListUri type for the albums of a category group. */
    private static final int LIST_TYPE_GROUP = 1;

    private TabLayout mTabLayout;
    private RecyclerView mRecyclerView;
    private View mLoadingView;
    private TextView mRetryView;
    private MoreAdapter mAdapter;
    private final List<GroupItem> mGroups = new ArrayList<>();
    private final List<CurrencyInfo> mAlbums = new ArrayList<>();
    private GroupItem mCurrentGroup;
    /**
     * Count of albums received for the current group, used as the offset of the next request.
     */
    private int mStart;
    /**
     * False until a full page arrives, so onLoadMore does nothing before the first page.
     */
    private boolean mHasMore;
    private boolean mIsLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and the base setup are made only on the first call; later calls detach the kept
        // view from its old parent, since a view cannot have two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_channel, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void findViews() {
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tl_channel);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_channel_album);
        mLoadingView = rootView.findViewById(R.id.ll_channel_loading);
        mRetryView = (TextView) rootView.findViewById(R.id.tv_channel_retry);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MoreAdapter(mAlbums, "Album");
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setViewListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are added in group order, so the tab position indexes mGroups directly.
                selectGroup(mGroups.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerViewLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once a short page has arrived, reaching the end loads nothing more; loadAlbums
                // also refuses while a request runs.
                if (mHasMore) {
                    loadAlbums();
                }
            }
        });
        mRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No groups means the group load failed, so the retry starts there; otherwise it
                // asks again for the album page at mStart.
                if (mGroups.isEmpty()) {
                    loadGroups();
                } else {
                    loadAlbums();
                }
            }
        });
    }

    @Override
    public void processExtraData() {
        // Albums follow from the first tab's selection once the groups arrive.
        loadGroups();
    }

    private void loadGroups() {
        showState(true, false);
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumGroupListUri(), "channelGroups",
                new OkHttpClientManager.GsonResultCallback<AlbumGroupList>() {
                    @Override
                    public void onError(Call call, Exception e, int code) {
                        showState(false, true);
                    }

                    @Override
                    public void onResponse(Call call, AlbumGroupList groups) {
                        // A null or empty group list is handled like a failure and offers the
                        // retry.
                        if (groups == null || groups.isEmpty()) {
                            showState(false, true);
                            return;
                        }
                        mGroups.clear();
                        mGroups.addAll(groups);
                        // Clears the tabs of an earlier load so that a retry does not add them
                        // twice.
                        mTabLayout.removeAllTabs();
                        // Adding the first tab selects it, which loads its albums.
                        for (GroupItem group : mGroups) {
                            mTabLayout.addTab(mTabLayout.newTab().setText(group.getName()));
                        }
                    }
                });
    }

    private void selectGroup(GroupItem group) {
        mCurrentGroup = group;
        mStart = 0;
        // Cleared so the new group can load even while the old group's request runs; that reply is
        // then dropped by the group check.
        mIsLoading = false;
        mAlbums.clear();
        // Empties the list on screen at once so the old category's albums do not linger while the
        // new ones load.
        mAdapter.notifyDataSetChanged();
        loadAlbums();
    }

    private void loadAlbums() {
        if (mIsLoading || mCurrentGroup == null) {
            return;
        }
        mIsLoading = true;
        // The group is captured and compared by identity in both callbacks.
        final GroupItem group = mCurrentGroup;
        // The full-screen spinner shows only for the first page; later pages keep the list
        // visible.
        showState(mAlbums.isEmpty(), false);
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumListUri(LIST_TYPE_GROUP, group.getId(), mStart, PAGE_SIZE),
                "channelAlbums", new OkHttpClientManager.GsonResultCallback<MoreListResponse>() {
                    @Override
                    public void onError(Call call, Exception e, int code) {
                        if (group != mCurrentGroup) {
                            return;
                        }
                        mIsLoading = false;
                        // The retry text appears only when nothing is listed; otherwise the list
                        // stays, and since mStart and mHasMore are unchanged, scrolling again asks
                        // for the same page.
                        showState(false, mAlbums.isEmpty());
                    }

                    @Override
                    public void onResponse(Call call, MoreListResponse response) {
                        // A reply for a category the user has left is dropped.
                        if (group != mCurrentGroup) {
                            return;
                        }
                        mIsLoading = false;
                        // A null reply or list counts as an empty page, which ends paging.
                        List<CurrencyInfo> page = response == null || response.getInfos() == null
                                ? new ArrayList<CurrencyInfo>() : response.getInfos();
                        mAlbums.addAll(page);
                        // A page of 20 moves the offset from 0 to 20 for the next request.
                        mStart += page.size();
                        mHasMore = page.size() == PAGE_SIZE;
                        mAdapter.notifyDataSetChanged();
                        showState(false, false);
                    }
                });
    }

    private void showState(boolean loading, boolean failed) {
        mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        mRetryView.setVisibility(failed ? View.VISIBLE : View.GONE);
        // The list is hidden whenever the spinner or the retry text shows.
        mRecyclerView.setVisibility(loading || failed ? View.GONE : View.VISIBLE);
    }
}
