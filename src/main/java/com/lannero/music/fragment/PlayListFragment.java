/*
 * Lists the songs of one playlist, or the user's collection when the playlist id is 0, in a
 * RecyclerView, keeping only entries whose published flag is 1. initData reloads from offset 0 and
 * replaces the list, while loadMore, triggered by scrolling, appends the next page. Both go
 * through request, which builds the URL from the shared start offset and the page size. Each
 * response advances start by 300 and tells the adapter whether more pages remain. Data reloads on
 * every onResume and whenever the adapter calls onRefersh.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.PlaylistMusic;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.ui.adapter.PlayListAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.ui.popwindow.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PlayListFragment extends BaseFragment implements PlayListAdapter.OnRefreshListener {
    private static final String ARG_PLAYLIST_ID = "playListId";
    private static final String ARG_PLAYLIST_NAME = "playListName";
    private RecyclerView mRecyclerView;
    private PlayListAdapter mPlayListAdapter;
    private List<PlaylistMusic> mPlaylistMusics;

    private long mPlayListId;
    private String mPlayListName;
    private WxLoginProgressDialog progressDialog;
    private LoginPopupWindow loginPopupWindow;
    /**
     * Page size requested from the server; a page with fewer entries is treated as the last one.
     */
    private final int pageCount = 300;
    /**
     * Offset of the next page, reset by initData and advanced by pageCount after each response.
     */
    private int start;
    private int mCount;
    private static final String TAG = PlayListFragment.class.getSimpleName();

    private View mNoHintView;

    public PlayListFragment() {
        // Required empty public constructor
    }

    /**
     * @param playlistId
     * @return A new instance of fragment PlayListFragment.
     */
    public static PlayListFragment newInstance(long playlistId,String name) {
        // Arguments survive fragment re-creation; onCreate reads them back.
        PlayListFragment fragment = new PlayListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PLAYLIST_ID, playlistId);
        args.putString(ARG_PLAYLIST_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPlayListId stays 0, which request treats as the collection.
        if (getArguments() != null) {
            mPlayListId = getArguments().getLong(ARG_PLAYLIST_ID);
            mPlayListName = getArguments().getString(ARG_PLAYLIST_NAME);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume; progressDialog already exists because onCreateView runs before
        // onResume.
        initData();
        progressDialog.disMissProgressDialog();
    }

    private void processNoHintView(){
        if(mPlaylistMusics!=null&&!mPlaylistMusics.isEmpty()) {
            mNoHintView.setVisibility(View.GONE);
        }else {
            mNoHintView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_playlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mPlaylistMusics = new ArrayList<>();
        progressDialog = new WxLoginProgressDialog(getActivity());
        loginPopupWindow = new LoginPopupWindow(getActivity(), mRecyclerView, progressDialog);
        mPlayListAdapter = new PlayListAdapter(getActivity(),
                mPlaylistMusics, mRecyclerView, loginPopupWindow, mPlayListId,this);
        mRecyclerView.setAdapter(mPlayListAdapter);
        mNoHintView = view.findViewById(R.id.iv_no_hint);
        mRecyclerView.addOnScrollListener(new RecyclerViewLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        return view;
    }


    public void initData() {
        start = 0;
        request(new OkHttpClientManager.GsonResultCallback<List<PlaylistMusic>>() {
            @Override
            public void onResponse(Call call, List<PlaylistMusic> response) {
                // Example: 300 entries returned means more may follow; 120 means this was the last
                // page, and the adapter is told so.
                if (response.size() < pageCount) {
                    mPlayListAdapter.setFinishMode(true);
                } else {
                    mPlayListAdapter.setFinishMode(false);
                }
                List<PlaylistMusic> publishPlaylistMusics = new ArrayList<>();
                //每个用户的都是未发布的音乐都得过滤
                for (PlaylistMusic playlistMusic : response) {
                    if (playlistMusic.getIsPublished() == 1) {
                        publishPlaylistMusics.add(playlistMusic);
                    }
                }
                // Replaces rather than appends, since this response is the first page.
                mPlaylistMusics.clear();
                mPlaylistMusics.addAll(publishPlaylistMusics);
                processNoHintView();

                mPlayListAdapter.notifyDataSetChanged();
                // start advances by the full page size even when unpublished entries were dropped,
                // because the offset counts server entries, not shown ones.
                start += pageCount;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    public void loadMore() {
        request(new OkHttpClientManager.GsonResultCallback<List<PlaylistMusic>>() {
            @Override
            public void onResponse(Call call, List<PlaylistMusic> response) {
                if (response.size() < pageCount) {
                    mPlayListAdapter.setFinishMode(true);
                } else {
                    mPlayListAdapter.setFinishMode(false);
                }
                // Appended after the same published filter; start then moves on by pageCount as in
                // initData.
                for (PlaylistMusic playlistMusic : response) {
                    if (playlistMusic.getIsPublished() == 1) {
                        mPlaylistMusics.add(playlistMusic);
                    }
                }
                mPlayListAdapter.notifyDataSetChanged();
                start += pageCount;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    private void request(OkHttpClientManager.GsonResultCallback<List<PlaylistMusic>> callback) {
        String url;
        //id为0时是收藏列表
        if (mPlayListId != 0) {
            url = HttpHelper.getMusicByPlaylistUrl(start, pageCount, mPlayListId);
        } else {
            url = HttpHelper.getMusicCollecionUrl(start, pageCount);
        }
        Log.e(TAG, "loadData: " + url + " start" + start);
        // The tag includes the playlist id, so requests for different playlists get different
        // tags.
        OkHttpClientManager.gsonDFGetRequest(url,
                "getMusicByPlaylistOrGetCollection" + mPlayListId, callback);
    }

    @Override
    public void onRefersh() {
        initData();
    }

    @Override
    public void findViews() {
    }

    @Override
    public void processExtraData() {
    }

    @Override
    public void setViewListener() {
    }
}
