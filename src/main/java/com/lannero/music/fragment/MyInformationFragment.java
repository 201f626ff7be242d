/*
 * Builds and runs the account screen: it shows the signed-in user's avatar and name, VIP status
 * and days left, playlists, purchased albums, and share and sign-in counts, or a login prompt when
 * nobody is signed in. Profile fields are read from DataManager preferences, and each list or
 * count comes from its own asynchronous OkHttpClientManager request whose callback updates views
 * directly. onResume refreshes everything, and a broadcast receiver registered with the view and
 * unregistered in onDestroyView reruns individual loads. Playlist paging state (AllPlaylistPage,
 * isLoadMore, total) is shared by the resume path, the receiver, onActivityResult and the scroll
 * listener. VIP state fetched in processStreamMealExtraData feeds refreshTipsView, which decides
 * the renewal tip.
 */
package com.lannero.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.bean.online.RecordResult;
import com.lannero.music.bean.playlist.AllPlaylistBean;
import com.lannero.music.bean.playlist.AllPlaylistData;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.bean.streammealinfo.NewStreamMealInfo;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.activity.AddPlayListActivity;
import com.lannero.music.ui.adapter.ALLPlaylistAdapter;
import com.lannero.music.ui.adapter.BoughtRecordAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DateUtil;
import com.lannero.music.util.SignaturGenUtil;
import com.lannero.music.widget.CircleImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Fragment whose host must be a BaseActivity implementing OnPopLoginWindowListner and
 * OnDismissLoginProgressListener, and VipNearlyTimeUpListener once a VIP response arrives.
 */
public class MyInformationFragment extends BaseFragment {
    private static final String TAG = MyInformationFragment.class.getSimpleName();

    private CircleImageView head_img;
    private TextView nickname;
    private ImageView iv_vip;
    private View cl_collection, cl_download, cl_sign_in_time, cl_wallet, cl_recent, cl_mission, cl_invite, cl_edit_info;
    private RecyclerView rv_playlist;
    private RecyclerView rv_bought;
    private TextView tv_playlist_count;
    private View sl_playlist, ll_more_play_list, ll_more_bought;
    private ImageView login_img;
    private View circleWaveView;
    /**
     * Set in onAttach from the host activity and cleared in onDetach; every login-gated click
     * falls back to this when Status.hasLogined() is false.
     */
    private OnPopLoginWindowListner popLoginWindowListner;
    private OnDismissLoginProgressListener mDismissLoginProgressListener;

    private ALLPlaylistAdapter playListListAdapter;
    private RelativeLayout rl_add_playlist;
    /**
     * Backing list handed to playListListAdapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<AllPlaylistData> mPlaylistListItems;
    /**
     * Next page to request, 1-based; reset to 1 with isLoadMore before every full reload so page 1
     * clears old items.
     */
    private int AllPlaylistPage = 1;
    /**
     * hasLogin is the cached "hasLogin" preference read by loadUserInfo and is what showUserView
     * branches on; hasWXLogin is not read in this class.
     */
    private boolean hasWXLogin, hasLogin;
    private String unionId, headerImgURL, nickName;
    private ImageView iv_is_vip;
    private TextView tv_vip_left_day, tv_xufei, tv_bought_count, tv_share_times, tv_sign_in_time;
    /**
     * Stays null until the first VIP product response, which is why refreshTipsView returns early
     * before then.
     */
    private NewStreamMealInfo mNewStreamMealInfo;
    /**
     * Day count from the server's current date to the VIP end date, computed in the VIP response
     * and reused by refreshTipsView on later clicks.
     */
    private int vipLeftDay;
    private View v_tips, fl_headimg;
    private BaseActivity mBaseActivity;
    private BoughtRecordAdapter boughtRecordAdapter;
    private LinearLayout ll_bought_record;
    private RelativeLayout rl_margin_top;
    /**
     * Expected full-page size: a playlist page with exactly this many items is taken to mean more
     * pages may follow.
     */
    private int total = 20;
    /**
     * Gate for loadPlayListData; once a short page arrives it turns false and scroll-triggered
     * loads become no-ops until a reload resets it.
     */
    private boolean isLoadMore = true;
    /**
     * Threshold in days, used both for how close to expiry the VIP must be and for how long ago
     * the tip was last acknowledged.
     */
    private static final int TIME_TO_TIPS = 15;

    /**
     * Implemented by the host activity to show its login window when an unauthenticated user taps
     * a gated entry.
     */
    public interface OnPopLoginWindowListner {
        void onPopLoginWindow();
    }

    /**
     * Implemented by the host to close its login progress indicator after a login result
     * broadcast.
     */
    public interface OnDismissLoginProgressListener {
        void onDismissLoginProgress();
    }

    /**
     * Switches the playlist area to the add-playlist prompt; it only changes visibility and leaves
     * mPlaylistListItems and the paging state as they are.
     */
    public void setNoPlaylist() {
        rl_add_playlist.setVisibility(View.VISIBLE);
        sl_playlist.setVisibility(View.GONE);
        tv_playlist_count.setVisibility(View.INVISIBLE);
    }


    /**
     * Told by refreshTipsView whether the near-expiry tip is showing; the fragment casts
     * getActivity() to this, so the host has to implement it.
     */
    public interface VipNearlyTimeUpListener {
        void onVipNearlyTimeUp(boolean isNear);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These casts throw ClassCastException at attach time if the host does not implement the
        // interfaces or extend BaseActivity.
        popLoginWindowListner = (OnPopLoginWindowListner) context;
        mDismissLoginProgressListener = (OnDismissLoginProgressListener) context;
        mBaseActivity = (BaseActivity) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // rootView is kept across view recreation, so layout inflation and the base setup run only
        // the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_myinfo_new, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // Runs on every onCreateView, pairing with the unregister in onDestroyView so exactly one
        // registration exists per view lifetime.
        processExtralData();
        Log.e(TAG, "onCreateView: before syncPlayList");
        return rootView;
    }


    /**
     * Receives the app's login and refresh broadcasts; several registered actions are accepted but
     * intentionally do nothing here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.lannero.music.receiver.showUserView":
                    Log.e(TAG, "onReceive: FILTER_ACTION_SHOW_USER_VIEW");
                    showUserView();
                    break;
                case "com.lannero.music.receiver.dismissPopupWindow":
                    break;
                // A denied login only needs the progress indicator closed; no profile data
                // changes.
                case "com.lannero.music.wxlogin.denied":
                    if (mDismissLoginProgressListener != null) {
                        mDismissLoginProgressListener.onDismissLoginProgress();
                    }
                    break;
                case "com.lannero.music.wxlogin.failure":
                    break;
                // Both login paths reload the cached profile fields and close the login progress;
                // the views are refreshed only by a separate showUserView broadcast or the next
                // onResume.
                case "com.lannero.music.receiver.loadWxUserInfo":
                case "com.lannero.music.receiver.loadMobileUserInfo":
                    loadUserInfo(true);
                    break;
                case "com.lannero.music.login.success":
                    break;
                case "com.lannero.music.receiver.cleanPlaylist":
                    setNoPlaylist();
                    break;
                case "com.lannero.music.receiver.loadBought24bitAlbum":
                    loadBought24bitAlbum();
                    break;
                // Same full reload as onResume: reset to page 1 and re-enable paging so the
                // existing list is cleared when the first page returns.
                case "com.lannero.music.receiver.syncPlayList":
                    Log.e(TAG, "onReceive: FILTER_ACTION_SYNC_PLAY_LIST");
                    AllPlaylistPage = 1;
                    isLoadMore = true;
                    loadPlayListData();
                    break;

            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On result code 434 from a started activity the playlist is reloaded from the first page.
        if (434 == resultCode) {
            AllPlaylistPage = 1;
            isLoadMore = true;
            loadPlayListData();
        }
    }

    /**
     * Builds the filter for every action handled by receiver; an action handled in the switch but
     * missing here would never be delivered.
     */
    private void processExtralData() {
        IntentFilter localReceiverIntentFilter = new IntentFilter();
        localReceiverIntentFilter.addAction("com.lannero.music.wxlogin.failure");
        localReceiverIntentFilter.addAction("com.lannero.music.login.success");
        localReceiverIntentFilter.addAction("com.lannero.music.receiver.dismissPopupWindow");
        localReceiverIntentFilter.addAction("com.lannero.music.receiver.loadMobileUserInfo");
        localReceiverIntentFilter.addAction("com.lannero.music.receiver.showUserView");
        localReceiverIntentFilter.addAction("com.lannero.music.receiver.loadWxUserInfo");
        localReceiverIntentFilter.addAction("com.lannero.music.receiver.cleanPlaylist");
        localReceiverIntentFilter.addAction("com.lannero.music.wxlogin.denied");
        localReceiverIntentFilter.addAction("com.lannero.music.receiver.loadBought24bitAlbum");
        localReceiverIntentFilter.addAction("com.lannero.music.receiver.syncPlayList");
        // Registered on the attached activity, so the receiver lives until onDestroyView
        // unregisters it there.
        mAttachedActivity.registerReceiver(receiver, localReceiverIntentFilter);
    }

    /**
     * Required by BaseFragment; registration happens in processExtralData instead.
     */
    @Override
    public void processExtraData() {

    }

    /**
     * Looks up views from rootView and wires both horizontal lists to adapters whose backing lists
     * start empty until the network callbacks fill them.
     */
    @Override
    public void findViews() {
        head_img = rootView.findViewById(R.id.head_img);
        nickname = rootView.findViewById(R.id.nickname);
        login_img = rootView.findViewById(R.id.login_img);
        circleWaveView = rootView.findViewById(R.id.circleview);
        iv_vip = rootView.findViewById(R.id.iv_vip);
        cl_collection = rootView.findViewById(R.id.cl_collection);
        rl_add_playlist = rootView.findViewById(R.id.rl_add_playlist);
        rv_playlist = rootView.findViewById(R.id.rv_playlist);
        LinearLayoutManager mPlaylistLayoutManager = new LinearLayoutManager(getActivity());
        mPlaylistLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_playlist.setLayoutManager(mPlaylistLayoutManager);
        mPlaylistListItems = new ArrayList<>();
        // The adapter keeps a reference to mPlaylistListItems, so later clear and addAll calls are
        // what it displays.
        playListListAdapter = new ALLPlaylistAdapter(getActivity(), mPlaylistListItems, true);
        rv_playlist.setAdapter(playListListAdapter);
        // Scrolling near the end asks for the next page; loadPlayListData ignores the call when
        // isLoadMore is false.
        rv_playlist.addOnScrollListener(new RecyclerViewLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d("zcbn", "rv_playlist: ");
                loadPlayListData();
            }
        });
        sl_playlist = rootView.findViewById(R.id.sl_playlist);
        ll_more_play_list = rootView.findViewById(R.id.ll_more_play_list);
        ll_more_bought = rootView.findViewById(R.id.ll_more_bought);
        cl_download = rootView.findViewById(R.id.cl_download);
        cl_wallet = rootView.findViewById(R.id.cl_wallet);

        tv_playlist_count = rootView.findViewById(R.id.tv_playlist_count);
        // Hidden until a playlist response with data arrives.
        tv_playlist_count.setVisibility(View.INVISIBLE);
        iv_is_vip = rootView.findViewById(R.id.iv_is_vip);
        ll_bought_record = rootView.findViewById(R.id.ll_bought_record);
        rv_bought = rootView.findViewById(R.id.rv_bought);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_bought.setLayoutManager(layoutManager);
        // Starts empty; loadBought24bitAlbum replaces its data source when the purchase list
        // arrives.
        boughtRecordAdapter = new BoughtRecordAdapter(getActivity(), new ArrayList<>(), false);
        rv_bought.setAdapter(boughtRecordAdapter);
        tv_bought_count = rootView.findViewById(R.id.tv_bought_count);
        tv_xufei = rootView.findViewById(R.id.tv_xufei);
        tv_vip_left_day = rootView.findViewById(R.id.tv_vip_left_day);
        v_tips = rootView.findViewById(R.id.v_tips);
        fl_headimg = rootView.findViewById(R.id.fl_headimg);

        cl_recent = rootView.findViewById(R.id.cl_recent);
        cl_mission = rootView.findViewById(R.id.cl_mission);
        cl_invite = rootView.findViewById(R.id.cl_invite);
        cl_edit_info = rootView.findViewById(R.id.cl_edit_info);
        tv_share_times = rootView.findViewById(R.id.tv_share_times);
        tv_sign_in_time = rootView.findViewById(R.id.tv_sign_in_time);
        cl_sign_in_time = rootView.findViewById(R.id.cl_sign_in_time);
    }


    /**
     * Refreshes the whole screen on each resume; the profile fields must be loaded before
     * showUserView because it reads them.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("myinfo", "onResume");
        loadUserInfo(false);
        showUserView();
        Log.e(TAG, "onResume: loadPlayListData");
        // Playlists and purchases are only requested for a logged-in user; share and sign-in
        // counts below are requested either way.
        if (DataManager.getInstance().getHasLogin()) {
            AllPlaylistPage = 1;
            isLoadMore = true;
            loadPlayListData();
            loadBought24bitAlbum();
        }

        loadShareTimes();
        loadSignInTimes();
    }

    /**
     * Requests the sign-in record count; the text is updated only when the result code is 0, and
     * errors leave the previous text untouched.
     */
    private void loadSignInTimes() {
        String url = HttpHelper.getGetRecordUrl("signin");
        Log.e(TAG, "loadSignInTimes: " + url);
        OkHttpClientManager.gsonDFGetRequest(url, "getSignInRecord", new OkHttpClientManager.GsonResultCallback<RecordResult>() {
            @Override
            public void onResponse(Call call, RecordResult recordResult) {
                if (recordResult.getResult() == 0) {
                    tv_sign_in_time.setText(recordResult.getCount() + "");
                }
            }

            @Override
            public void onError(Call call, Exception e, int code) {

            }
        });
    }

    /**
     * Same pattern as loadSignInTimes for the share record: result 0 sets the count, anything else
     * or an error changes nothing.
     */
    private void loadShareTimes() {
        String url = HttpHelper.getGetRecordUrl("share");
        OkHttpClientManager.gsonDFGetRequest(url, "getShareRecord", new OkHttpClientManager.GsonResultCallback<RecordResult>() {
            @Override
            public void onResponse(Call call, RecordResult recordResult) {
                Log.e(TAG, "onResponse: " + recordResult);
                if (recordResult.getResult() == 0) {
                    tv_share_times.setText(recordResult.getCount() + "");
                }
            }

            @Override
            public void onError(Call call, Exception e, int code) {

            }
        });
    }

    /**
     * Shows the purchase section only for a logged-in user with at least one purchased item;
     * otherwise the section is hidden.
     */
    private void loadBought24bitAlbum() {
        if (Status.hasLogined()) {
            String loginBoughtUrl = HttpHelper.getBuyInfoRecordUrl();
            OkHttpClientManager.gsonDFGetRequest(loginBoughtUrl, "getBuyInfoRecord MyInfo", new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
                @Override
                public void onResponse(Call call, List<BoughtItemInfo> bought24BitAlbums) {
                    // A null or empty list both hide the section and show a count of 0, e.g. an
                    // empty response sets the text to "0".
                    if (bought24BitAlbums != null && !bought24BitAlbums.isEmpty()) {
                        ll_bought_record.setVisibility(View.VISIBLE);
                        boughtRecordAdapter.setDataSource(bought24BitAlbums);
                        boughtRecordAdapter.notifyDataSetChanged();
                        tv_bought_count.setText(bought24BitAlbums.size() + "");
                    } else {
                        ll_bought_record.setVisibility(View.GONE);
                        tv_bought_count.setText("0");
                    }
                }

                @Override
                public void onError(Call call, Exception e, int code) {
                }
            });
        } else {
            ll_bought_record.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("monday", "onStop");
    }

    /**
     * Copies the login flag, display name, union id and avatar URL from DataManager into fields
     * that showUserView reads.
     */
    private void loadUserInfo(boolean dismissProgressBar) {
        DataManager shareUser = DataManager.getInstance();
        hasLogin = shareUser.getBoolean("hasLogin", false);
        nickName = shareUser.getString("nickname", "");
        // When no nickname is stored, the stored phone number is shown instead, falling back to an
        // empty string.
        if (nickName == null || nickName.equals("")) {
            nickName = shareUser.getString("phoneNumber", "");
        }

        unionId = shareUser.getString("unionid", "");
        headerImgURL = shareUser.getString("headimgurl", "");
        // Only the receiver's login-result path passes true; onResume passes false so no progress
        // callback fires.
        if (dismissProgressBar) {
            mDismissLoginProgressListener.onDismissLoginProgress();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and only logged.
        try {
            mAttachedActivity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Drops the host references taken in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        popLoginWindowListner = null;
        mBaseActivity = null;
        mDismissLoginProgressListener = null;
    }

    /**
     * Entries that need an account check Status.hasLogined() at click time and otherwise open the
     * login window; collection, download, recent plays and the bought list open directly.
     */
    @Override
    public void setViewListener() {

        //pop login window.
        circleWaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLoginWindowListner.onPopLoginWindow();
            }
        });


        cl_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startCollectedMusicsActivity(getActivity());
            }
        });

        rl_add_playlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Status.hasLogined()) {
                    Intent intent = new Intent(getActivity(), AddPlayListActivity.class);
                    startActivityForResult(intent, UIHelper.REQUEST_CODE_ADD_PLAY_LIST_ACTIVITY);
                } else {
                    popLoginWindowListner.onPopLoginWindow();
                }

            }
        });

        // Passes the number of playlists loaded so far, which may be fewer than the user owns if
        // later pages were not fetched.
        ll_more_play_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Status.hasLogined()) {
                    UIHelper.UserPlaylistActivity(getActivity(), mPlaylistListItems.size());
                } else {
                    popLoginWindowListner.onPopLoginWindow();
                }
            }
        });

        ll_more_bought.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startBoughtListActivity(getActivity());
            }
        });

        cl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startDownloadMusicActivity(getActivity());
            }
        });

        // Shared by the VIP icon, the renew text and the avatar frame: it opens VIP info and
        // records this moment as the last tip acknowledgement under "LTCT".
        View.OnClickListener vipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startVIPInfoActivity(getActivity());
                DataManager.getInstance().putLong("LTCT", System.currentTimeMillis());
                // Runs after the stamp is written, so refreshTipsView measures from now and the
                // day count text is hidden.
                refreshTipsView(true);
            }
        };
        iv_vip.setOnClickListener(vipClickListener);
        tv_xufei.setOnClickListener(vipClickListener);
        fl_headimg.setOnClickListener(vipClickListener);

        cl_recent.setOnClickListener(v -> UIHelper.startRecentPlayMusicActivity(getActivity()));
        cl_wallet.setOnClickListener(v -> {
            if (Status.hasLogined()) {
                UIHelper.startWalletActivity(getActivity());
            } else {
                popLoginWindowListner.onPopLoginWindow();
            }
        });
        cl_mission.setOnClickListener(v -> {
            if (Status.hasLogined()) {
                UIHelper.startMagazineWebViewActivity(getActivity(), HttpHelper.getMissionCenterUrl(), "任务中心", null, false, true, true);
            } else {
                popLoginWindowListner.onPopLoginWindow();
            }

        });
        cl_invite.setOnClickListener(v -> {
            if (Status.hasLogined()) {
                UIHelper.startMagazineWebViewActivity(getActivity(), HttpHelper.getInviteUrl(), null, null, false, true, true);
            } else {
                popLoginWindowListner.onPopLoginWindow();
            }
        });
        cl_edit_info.setOnClickListener(v -> {
            if (Status.hasLogined()) {
                UIHelper.startEditInfoActivity(getActivity());
            } else {
                popLoginWindowListner.onPopLoginWindow();
            }
        });
        cl_sign_in_time.setOnClickListener(v -> {
            if (Status.hasLogined()) {
                UIHelper.startMagazineWebViewActivity(getActivity(), HttpHelper.getSignInUrl(), null, null, false, true, true);
            } else {
                popLoginWindowListner.onPopLoginWindow();
            }
        });
    }

    /**
     * Switches between the signed-in header and the login prompt from the cached fields; VIP views
     * are hidden when logged out and otherwise set by the VIP response.
     */
    public void showUserView() {
        if (hasLogin) {
            fl_headimg.setVisibility(View.VISIBLE);
            login_img.setVisibility(View.INVISIBLE);
            circleWaveView.setVisibility(View.INVISIBLE);
            nickname.setVisibility(View.VISIBLE);
            head_img.setVisibility(View.VISIBLE);

            // Without a stored avatar URL the default avatar is shown; with one, the same image is
            // the placeholder while Picasso loads.
            if (headerImgURL != null && !headerImgURL.isEmpty()) {
                PicassoHelper.with().load(headerImgURL).placeholder(R.drawable.my_avator).into(head_img);
            } else {
                head_img.setImageResource(R.drawable.my_avator);
            }
            nickname.setText(nickName);
            String accountNo = getAccountNo();
            // The VIP product request runs only for a real account number; null or "guest" skips
            // it, leaving VIP views as they were.
            if (accountNo != null && !accountNo.equals("guest")) {
                processStreamMealExtraData(accountNo);
            }
        } else {
            head_img.setVisibility(View.INVISIBLE);
            nickname.setVisibility(View.INVISIBLE);
            login_img.setVisibility(View.VISIBLE);
            circleWaveView.setVisibility(View.VISIBLE);
            iv_vip.setVisibility(View.INVISIBLE);
            iv_is_vip.setVisibility(View.INVISIBLE);
            tv_vip_left_day.setVisibility(View.INVISIBLE);
            tv_xufei.setVisibility(View.INVISIBLE);
            fl_headimg.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Fetches one page of the user's playlists by POSTing a JSON RequestPlaylistBean, then appends
     * it, or replaces the list when the page is 1.
     */
    private void loadPlayListData() {
        if (isLoadMore) {
            // Clears the shared playlist context in BaseActivity before requesting.
            BaseActivity.comeFrom = "";
            BaseActivity.currentPlaylistId = "";
            BaseActivity.currentPlaylistName = "";
            BaseActivity.musicIdList.clear();
            String badyString;
            String playListUrl = HttpHelper.getUserPlaylistUrl();

            // The body carries the account number and the current page, e.g. {accountNo, page: 1}
            // on a fresh reload.
            RequestPlaylistBean bodyData = new RequestPlaylistBean();
            bodyData.setAccountNo(DataManager.getInstance().getAccountno());
            bodyData.setPage(AllPlaylistPage);
            Gson gson = new Gson();
            badyString = gson.toJson(bodyData);

            OkHttpClientManager.gsonPostRequestForRaw(playListUrl, "ALL_PLAYLIST", badyString,
                    new OkHttpClientManager.GsonResultCallback<AllPlaylistBean>() {
                        @Override
                        public void onError(Call call, Exception e, int code) {
                            Log.e("loadData", "code: " + code);
                        }

                        @Override
                        public void onResponse(Call call, AllPlaylistBean response) {
                            if (response != null) {
                                if (response.getResult() == 0) {
                                    // Any successful response with non-null data shows the list,
                                    // even if that data is empty.
                                    if (response.getData() != null) {
                                        rl_add_playlist.setVisibility(View.GONE);
                                        sl_playlist.setVisibility(View.VISIBLE);
                                        tv_playlist_count.setVisibility(View.VISIBLE);
                                        // Page 1 replaces old items so a reload does not duplicate
                                        // them; later pages append.
                                        if (AllPlaylistPage == 1) {
                                            mPlaylistListItems.clear();
                                        }
                                        // Example: 20 items on page 1 moves AllPlaylistPage to 2
                                        // and keeps paging on; 7 items stops paging so further
                                        // scrolls do nothing.
                                        if (total == response.getData().size()) {
                                            AllPlaylistPage++;
                                            isLoadMore = true;
                                        } else {
                                            isLoadMore = false;
                                        }
                                        mPlaylistListItems.addAll(response.getData());
                                        tv_playlist_count.setText("" + mPlaylistListItems.size());
                                        playListListAdapter.notifyDataSetChanged();
                                    } else {
                                        // A success code without data, or a non-zero result, falls
                                        // back to the add-playlist prompt.
                                        rl_add_playlist.setVisibility(View.VISIBLE);
                                        sl_playlist.setVisibility(View.GONE);
                                        tv_playlist_count.setVisibility(View.INVISIBLE);
                                    }
                                } else {

                                    rl_add_playlist.setVisibility(View.VISIBLE);
                                    sl_playlist.setVisibility(View.GONE);
                                    tv_playlist_count.setVisibility(View.INVISIBLE);

                                }
                            } else {
                                // A null response only shows the prompt when nothing has been
                                // loaded yet, so already shown playlists stay visible.
                                if (mPlaylistListItems.size() == 0) {
                                    rl_add_playlist.setVisibility(View.VISIBLE);
                                    sl_playlist.setVisibility(View.GONE);
                                    tv_playlist_count.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Requests the monthly product status with a URL signed using a device key derived from the
     * account number, then updates VIP flags, views and the expiry tip.
     */
    public void processStreamMealExtraData(String accountNo) {
        String monthProUrl = Config.GET_NEW_MONTHLY_PRODUCT;
        java.util.TreeMap<String, String> monthParam = Config.getMonthlyMealParams();
        String monthUrl = SignaturGenUtil.createurl(monthProUrl, monthParam, SignaturGenUtil.getAndSetDeviceKey(accountNo));
        Log.e("monday", "url=" + monthUrl);
        OkHttpClientManager.gsonDFGetRequest(monthUrl, "MONTHLY_PRODUCT", new OkHttpClientManager.GsonResultCallback<NewStreamMealInfo>() {
            @Override
            public void onResponse(Call call, NewStreamMealInfo newStreamMealInfo) {
                mNewStreamMealInfo = newStreamMealInfo;
                // "Y" marks an active subscription: the isVip preference is set, the open-VIP icon
                // is swapped for the renew text and VIP badge.
                if (mNewStreamMealInfo.getInService().equals("Y")) {//已开通
                    DataManager.getInstance().putBoolean("isVip", true);

                    iv_vip.setVisibility(View.GONE);
                    tv_xufei.setVisibility(View.VISIBLE);
                    iv_is_vip.setVisibility(View.VISIBLE);
                    //获取当前vip剩余天数
                    String curDate = mNewStreamMealInfo.getCurdate();
                    String endDate = mNewStreamMealInfo.getEndDate();
                    // Stored in the field so later clicks can rerun refreshTipsView without a new
                    // request.
                    vipLeftDay = DateUtil.daysBetween(curDate, endDate);

                    // Called with false so a near-expiry state shows the day count rather than
                    // hiding it.
                    refreshTipsView(false);

                    // Right after a login, an active VIP switches the isHighQuality preference on
                    // once; the just-login flag is then cleared so later responses leave the
                    // user's choice alone.
                    if (DataManager.getInstance().isJustLogin()) {
                        DataManager.getInstance().putBoolean("isHighQuality", true);
                        Log.e(TAG, "onResponse: isJustLogin  isHighQuality");
                        DataManager.getInstance().setJustLogin(false);
                    }


                    // Runs after refreshTipsView, so for an active VIP these views end up visible
                    // with this text whatever refreshTipsView set.
                    tv_vip_left_day.setVisibility(View.VISIBLE);
                    tv_vip_left_day.setText("VIP还剩" + String.valueOf(vipLeftDay) + "天");
                } else {
                    // No active subscription: isVip is cleared, the open-VIP button is shown and
                    // every renewal view, including the tip, is hidden.
                    DataManager.getInstance().putBoolean("isVip", false);
                    iv_vip.setVisibility(View.VISIBLE);
                    iv_vip.setImageResource(R.drawable.btn_ktvip);
                    tv_xufei.setVisibility(View.GONE);
                    iv_is_vip.setVisibility(View.GONE);
                    tv_vip_left_day.setVisibility(View.GONE);
                    v_tips.setVisibility(View.GONE);
                }
                // Runs for both outcomes so other parts of DataManager see the isVip value just
                // written.
                DataManager.getInstance().refreshVipInfo();
            }

            @Override
            public void onError(Call call, Exception e, int code) {

            }
        });
    }

    /**
     * fromUserClick is true only from a user click. In that case the day count is hidden and the
     * acknowledgement time is stamped again.
     */
    private void refreshTipsView(boolean fromUserClick) {
        // Nothing can be compared until the first VIP response has been received, and nothing is
        // shown once the fragment has left its activity.
        if (mNewStreamMealInfo == null || getActivity() == null) return;
        //1.<=15显示tips
        if (vipLeftDay <= TIME_TO_TIPS) {
            // A click acknowledges the state, so the day count is hidden; a refresh from the
            // network shows it.
            if (fromUserClick) {
                tv_vip_left_day.setVisibility(View.GONE);
            } else {
                tv_vip_left_day.setVisibility(View.VISIBLE);
            }

            tv_vip_left_day.setText(String.format(getResources().getString(R.string.text_vip_left_day), vipLeftDay));
            v_tips.setVisibility(View.VISIBLE);
            // Days from the last acknowledgement stamp ("LTCT", 0 when never stored) to the
            // server's current date.
            int days = DateUtil.daysBetween(DateUtil.stampToDate(DataManager.getInstance().getLong("LTCT", 0L) + ""), mNewStreamMealInfo.getCurdate());
            Log.e(TAG, "onResponse: " + days);
            // Example with 10 days left: a stamp taken 20 days ago gives 20 > 15, so the tip shows
            // and the host is told true; a click the same day gives 0, so the tip hides and the
            // host is told false.
            if (days > TIME_TO_TIPS) {
                // On a click the stamp is refreshed again here, so the next comparison starts from
                // today.
                if (fromUserClick) DataManager.getInstance().putLong("LTCT", System.currentTimeMillis());
                v_tips.setVisibility(View.VISIBLE);
                ((VipNearlyTimeUpListener) getActivity()).onVipNearlyTimeUp(true);
            } else {
                v_tips.setVisibility(View.GONE);
                ((VipNearlyTimeUpListener) getActivity()).onVipNearlyTimeUp(false);
            }
        } else {
            // More than the threshold remaining: only the day count is hidden; the tip and the
            // host listener are left unchanged.
            Log.e(TAG, "refreshTipsView: 1111");
            tv_vip_left_day.setVisibility(View.GONE);
        }
    }

    /**
     * Read from DataManager on each call, so it reflects the current stored account.
     */
    public String getAccountNo() {
        return DataManager.getInstance().getAccountno();
    }
}
