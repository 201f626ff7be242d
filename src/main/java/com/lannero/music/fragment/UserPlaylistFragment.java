/*
 * Shows the current account's playlists in a paged list, fetching pages of 20 from the server with
 * a JSON POST. The page number and the isLoadMore flag are the shared state: onResume and
 * onRefresh reset them to page 1, the scroll listener asks for the next page, and each response
 * either advances the page or stops further loading. Responses are written into the list the
 * adapter holds, after which the adapter is notified. An empty-state layout appears when nothing
 * usable comes back.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.playlist.AllPlaylistBean;
import com.lannero.music.bean.playlist.AllPlaylistData;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.UserPlayListAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.util.DataManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UserPlaylistFragment extends BaseFragment implements UserPlayListAdapter.OnRefreshListener {

    private RecyclerView rv_playlist;
    private UserPlayListAdapter playListListAdapter;
    private List<AllPlaylistData> mPlaylistListItems;
    private LinearLayout NoneLayout, progressContainer;
    private int total = 20;//每页的数量
    /**
     * Static, so the value set by newInstance is shared by every instance until the next
     * newInstance call; it is read when findViews builds the adapter.
     */
    private static int mPlaylistSize;//歌单的数量
    private int AllPlaylistPage = 1;//当前显示的页数
    /**
     * Gate for loadData: while false, each load call returns without sending a request.
     */
    private boolean isLoadMore = true;

    public static UserPlaylistFragment newInstance(int playlistSize) {
        mPlaylistSize = playlistSize;
        return new UserPlaylistFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned again on later calls, so views and
        // the adapter survive view recreation; super.onCreateView runs only on the first
        // inflation, after rootView is set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_playlist, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void findViews() {
        NoneLayout = rootView.findViewById(R.id.ID_lyNone);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.progress_container);
        rv_playlist = rootView.findViewById(R.id.rv_playlist);
        showProgress(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_playlist.setLayoutManager(linearLayoutManager);
        // The adapter keeps this same list instance, so the later clear and addAll calls change
        // what it shows once notifyDataSetChanged runs.
        mPlaylistListItems = new ArrayList<>();
        playListListAdapter = new UserPlayListAdapter(getActivity(), mPlaylistListItems, rv_playlist,
                mPlaylistSize, this);
        rv_playlist.setAdapter(playListListAdapter);
        rv_playlist.addOnScrollListener(new RecyclerViewLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d("zcbn", "rv_playlist: ");
                loadData();
            }
        });

    }

    /**
     * Reloads from page 1 each time the fragment resumes, including the first time it is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        AllPlaylistPage = 1;
        isLoadMore = true;
        Log.d("zcbn", "onResume: ");
        loadData();
    }

    @Override
    public void onRefresh() {
        AllPlaylistPage = 1;
        isLoadMore = true;
        Log.d("zcbn", "onRefresh: ");
        loadData();
    }

    @Override
    public void processExtraData() {

    }

    private void showProgress(boolean show) {
        int showNum;
        int hideNum;
        if (show) {
            showNum = View.VISIBLE;
            hideNum = View.GONE;
        } else {
            showNum = View.GONE;
            hideNum = View.VISIBLE;
        }
        progressContainer.setVisibility(showNum);
        rv_playlist.setVisibility(hideNum);
    }

    /**
     * 使用post原始数据请求
     */
    private void loadData() {
        if (isLoadMore) {
            final String playlistUrl = HttpHelper.getUserPlaylistUrl();
            RequestPlaylistBean requestBean = new RequestPlaylistBean();
            requestBean.setAccountNo(DataManager.getInstance().getAccountno());
            requestBean.setPage(AllPlaylistPage);
            // Captures the page this request was for, so the response handler can tell whether the
            // paging state moved on while the request was in flight.
            final int requestPage = AllPlaylistPage;
            OkHttpClientManager.gsonPostRequestForRaw(playlistUrl, "ALL_PLAYLIST", new Gson().toJson(requestBean), new OkHttpClientManager.GsonResultCallback<AllPlaylistBean>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // On failure the spinner is hidden and the empty-state layout is shown, while
                    // any items already loaded stay in the list.
                    Log.e("loadData", "code: "+id );
                    showProgress(false);
                    NoneLayout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onResponse(Call call, AllPlaylistBean allPlaylistBean) {
                    showProgress(false);
                    // Drops a reply whose page no longer matches, for example a page-2 reply
                    // arriving after a refresh reset the page to 1, and any reply once paging has
                    // stopped; the spinner is hidden before this check.
                    if (requestPage != AllPlaylistPage || !isLoadMore) {
                        return;
                    }
                    if (allPlaylistBean != null) {
                        if (allPlaylistBean.getResult() == 0) {
                            if (allPlaylistBean.getData() != null) {
                                NoneLayout.setVisibility(View.GONE);
                                // Page 1 replaces the list contents; later pages append to them.
                                if (AllPlaylistPage == 1) {
                                    mPlaylistListItems.clear();
                                }
                                // A full page means more may follow: with total 20, a 20-item page
                                // moves AllPlaylistPage from 1 to 2, while a 7-item page sets
                                // isLoadMore to false, so scrolling sends no more requests until
                                // onResume or onRefresh reset the state.
                                if (total == allPlaylistBean.getData().size()) {
                                    AllPlaylistPage += 1;
                                    isLoadMore = true;
                                } else {
                                    isLoadMore = false;
                                }
                                playListListAdapter.setSelectedListDataSource(allPlaylistBean.getData().size());
                                mPlaylistListItems.addAll(allPlaylistBean.getData());
                            } else {
                                mPlaylistListItems.clear();
                                NoneLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            mPlaylistListItems.clear();
                            NoneLayout.setVisibility(View.VISIBLE);
                        }
                        playListListAdapter.notifyDataSetChanged();
                    }else{
                        // A null body leaves the list as it was and shows the empty state only if
                        // nothing has been loaded yet.
                        if (mPlaylistListItems.size()==0){
                            NoneLayout.setVisibility(View.VISIBLE);
                        }
                        playListListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
