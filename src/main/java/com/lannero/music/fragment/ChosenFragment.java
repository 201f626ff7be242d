/*
 * Shows the discover page: a RecyclerView of menus fetched from the discover endpoint and sorted
 * by display order. It offers pull-to-refresh and shows a failure view inflated from a ViewStub
 * when there is no network or the request fails. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy reacts to Bluetooth headset, A2DP, wired headset, USB and the app's
 * DLNA actions by pushing ConnectionHelper's connected flag into the adapter, and onResume does
 * the same. loadData checks connectivity, startLoadData issues the request, and its callbacks hand
 * the result to setAdapterData, which updates the adapter only while loadExtraCount is zero. On
 * resume, a logged-in account not yet marked as synced gets a playlist sync on a background
 * executor.
 */
package com.lannero.music.fragment;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.QueryTask;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.Index;
import com.lannero.music.bean.online.Menu;
import com.lannero.music.bean.online.recommend.Subject;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.ConnectionHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.ChosenAdapter;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.ui.decoration.ChosenDecoration;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.NetworkUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChosenFragment extends BaseFragment {

    private static final String TAG = ChosenFragment.class.getSimpleName();
    private ChosenAdapter adapter;
    private RecyclerView rv_list;
    /**
     * Starts at 0. getExtraLoadCount sets it to the number of musiclist and album_one menus, and
     * each completion in loadAlbumDetail or loadSubject decrements it, so setAdapterData publishes
     * only once every pending load has finished.
     */
    private int loadExtraCount;
    private List<Menu> menuList = new ArrayList<>();
    /**
     * Filled by loadAlbumDetail and keyed by the first slider item's content id, the same id that
     * was requested.
     */
    private Map<Long, AlbumDetail> detailMap = new HashMap<>();
    /**
     * Filled by loadSubject but keyed by the id inside the returned Subject, not the id used for
     * the request.
     */
    private Map<Long, Subject> subjectMap = new HashMap<>();
    private LinearLayout ll_loading;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ViewStub no_network;

    /**
     * Runs from onCreate and needs an attached activity, because the receiver is registered on
     * getActivity(); the registration lasts until onDestroy unregisters it.
     */
    private void registerConnetionStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);// 监听蓝牙耳机连接状态
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);// 监听插入有线耳机
        filter.addAction("com.lannero.music.action.DLNA_STATE_CHANGED");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);// 监听USB连接
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        getActivity().registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * Every recognised action ends in refreshConnectionIcon, and only the Bluetooth branch can
     * also show a toast.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                    || BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // 蓝牙耳机连接成功时给出提示
                BluetoothAdapter mBluetoothAda = BluetoothAdapter.getDefaultAdapter();
                // The outer test skips the fully disconnected state and the inner test toasts only
                // on CONNECTED, so the connecting and disconnecting states refresh the icon
                // silently.
                if (mBluetoothAda.getProfileConnectionState(BluetoothHeadset.HEADSET) !=
                        BluetoothHeadset.STATE_DISCONNECTED) {
                    //蓝牙耳机状态
                    if (BluetoothHeadset.STATE_CONNECTED == mBluetoothAda.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                        ToastHelper.getInstance().showShortToast("蓝牙连接");
                    }
                }
                refreshConnectionIcon();
            } else {
                //有线耳机
                if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                    int state;
                    // A wired-headset intent without a "state" extra does nothing; with the extra,
                    // the icon is refreshed for both plug and unplug, whatever the value.
                    if (intent.hasExtra("state")) {
                        if ((state = intent.getIntExtra("state", 2)) != 0) {
                            //有线耳机插入
                            state = intent.getIntExtra("state", 2);
                        }
                        refreshConnectionIcon();
                    }
                } else {
                    // USB attach, USB detach and the DLNA action all just re-read the connection
                    // state, and any other action is ignored.
                    if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                        //USB连接
                        refreshConnectionIcon();
                    } else {
                        //USB拔出
                        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                            refreshConnectionIcon();
                        } else {
                            if ("com.lannero.music.action.DLNA_STATE_CHANGED".equals(action)) {
                                refreshConnectionIcon();
                            }
                        }
                    }
                }
            }
        }
    };

    public static ChosenFragment newInstance() {
        return new ChosenFragment();
    }

    public ChosenFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Registered here rather than in onResume, so broadcasts keep arriving while the fragment
        // is paused, and onDestroy holds the matching unregister.
        registerConnetionStatusReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chosen, container, false);
        rootView = view;
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        // The adapter starts with empty collections; real data only reaches it through
        // setDataSource in setAdapterData.
        adapter = new ChosenAdapter(getActivity(), new ArrayList<Menu>(), new HashMap<Long, AlbumDetail>(), new HashMap<Long,
                Subject>());
        rv_list.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        rv_list.setLayoutManager(manager);
        rv_list.addItemDecoration(new ChosenDecoration(10, adapter));
        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        int mHeaderBarHeight = getResources().getDimensionPixelSize(R.dimen.view_height_header_bar);
        // Both the start and end offsets of the refresh spinner move down by the header bar
        // height, so it appears below the header bar instead of behind it.
        swipe_refresh_layout.setProgressViewOffset(false, swipe_refresh_layout.getProgressViewStartOffset()+mHeaderBarHeight,
                swipe_refresh_layout.getProgressViewEndOffset()+mHeaderBarHeight);
        // A pull reruns the whole load; the spinner is stopped by setAdapterData, by the onError
        // callback or by loadData's offline branch.
        swipe_refresh_layout.setOnRefreshListener(() -> loadData());
        swipe_refresh_layout.setRefreshing(false);
        loadData();
        return view;
    }

    @Override
    public void findViews() {

    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads ConnectionHelper's state each time the fragment comes to the foreground,
        // independent of any broadcast.
        refreshConnectionIcon();
        // Syncs only when the stored flags say the user is logged in and playlists are not yet
        // synced; the sync starts on QueryTask's executor with 3 attempts.
        if (DataManager.getInstance().getBoolean("hasLogin", false) &&
                !DataManager.getInstance().getBoolean("hadSync", false)) {
            QueryTask.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    syncPlaylists(3);
                }
            });
        }


    }

    @Override
    public void processExtraData() {

    }

    /**
     * When offline, the spinner is stopped and the no-network view is shown without any request;
     * when online, a visible failure view is hidden before loading.
     */
    private void loadData() {
        Log.e(TAG, "loadData: " + this);
        NetworkUtils checkNetwork = new NetworkUtils(getActivity());
        boolean connected = checkNetwork.isConnectingToInternet();
        if (connected) {
            if (no_network != null) no_network.setVisibility(View.GONE);
            startLoadData();
        } else {
            swipe_refresh_layout.setRefreshing(false);
            setupFailedView(Status.FailType.FAIL_TYPE_NO_NETOWORK);
        }
    }

    public void setupFailedView(final Status.FailType failType) {
        // A null no_network means the stub has not been inflated yet, so inflation and wiring of
        // the reload button happen once. Later calls reuse the stub, whose setVisibility then
        // applies to the inflated layout.
        if (no_network == null) {
            no_network = (ViewStub) rootView.findViewById(R.id.no_network);
            no_network.inflate();
            rootView.findViewById(R.id.relood_network).setOnClickListener(v -> loadData());
        }
        no_network.setVisibility(View.VISIBLE);
        // Only the guidance label differs between the two failure types.
        switch (failType) {
            case FAIL_TYPE_NO_NETOWORK:
                ((TextView) rootView.findViewById(R.id.guidance_label)).setText(getResources().getString(R.string.no_network_label));
                break;
            case FAIL_TYPE_LOAD_ERROR:
                ((TextView) rootView.findViewById(R.id.guidance_label)).setText(getResources().getString(R.string.load_failed));
                break;
        }
    }

    public void startLoadData() {
        if (no_network != null) no_network.setVisibility(View.GONE);
        showProgress(true);
        // Shows the loading view in place of the list until a callback hides it again.
        OkHttpClientManager.getInstance().gsonDFGetRequest(HttpHelper.getDiscoverUrl(), "discover", new OkHttpClientManager.GsonResultCallback<Index>() {
            @Override
            public void onError(Call request, Exception e, int id) {
                swipe_refresh_layout.setRefreshing(false);
                showProgress(false);
                setupFailedView(Status.FailType.FAIL_TYPE_LOAD_ERROR);
                // Clearing the menus and republishing empties the list behind the failure view,
                // provided no extra loads are pending.
                if (menuList != null) {
                    menuList.clear();
                    setAdapterData();
                }

            }

            @Override
            public void onResponse(Call call, Index index) {
                // The response's menu list replaces menuList entirely instead of being merged.
                adapter.setChannelADPublished(index.isChannelADPublished());
                menuList = index.getMenus();
                //排序
                Collections.sort(menuList, (x, y) -> (x.getDisplayorder() > y.getDisplayorder()) ? 1
                        : ((x.getDisplayorder() < y.getDisplayorder()) ? -1 : 0));
                // Publishing also stops the spinner and hides the loading view when loadExtraCount
                // is zero.
                setAdapterData();
            }
        });
    }

    @Deprecated
    private void getExtraLoadCount(List<Menu> list) {
        // For example, two musiclist menus and one album menu give 2, so the setAdapterData call
        // below does not publish until two loads complete.
        loadExtraCount = 0;
        for (Menu menu : list) {
            if (menu.getMenutype().equals("musiclist") || menu.getMenutype().equals("album_one")) {
                loadExtraCount++;
            }
        }
        setAdapterData();
    }

    @Deprecated
    private void loadExtraData(List<Menu> list) {
        detailMap.clear();
        subjectMap.clear();
        for (Menu menu : list) {
            String menutype = menu.getMenutype();
            switch (menutype) {
                case "album":
                    break;
                case "album_one":
                    loadAlbumDetail(menu);
                    break;
                case "musiclist":
                    loadSubject(menu);
                    break;
            }
        }
    }

    private void loadAlbumDetail(final Menu menu) {
        // Only the first slider item is used. With no slider content, the counter is still
        // decremented so publishing is not held back.
        if (menu.getSliderContent() != null && menu.getSliderContent().size() > 0) {
            final long albumId = menu.getSliderContent().get(0).getContentId();
            Log.e(TAG, "loadData: " + HttpHelper.getAlbumDetailUri(albumId));
            // The request tag includes the album id, so each album's request has its own tag.
            OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumDetailUri(albumId), "getAlbumDetailRequest" + albumId, new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
                @Override
                public void onError(Call request, Exception e, int id) {
                    // A failed detail load still decrements the counter; the menu is published
                    // without an entry in detailMap.
                    loadExtraCount--;
                    setAdapterData();
                }

                @Override
                public void onResponse(Call call, AlbumDetail albumDetail) {
                    detailMap.put(albumId, albumDetail);
                    loadExtraCount--;
                    setAdapterData();
                }
            });
        } else {
            loadExtraCount--;
            setAdapterData();
        }
    }


    private void loadSubject(final Menu menu) {
        // Mirrors loadAlbumDetail: the success, error and empty-slider paths each decrement once.
        if (menu.getSliderContent() != null && menu.getSliderContent().size() > 0) {
            final long id = menu.getSliderContent().get(0).getContentId();
            String subjectUrl = HttpHelper.getSubjectUrl(id);
            Log.e(TAG, "loadSubject: " + subjectUrl);
            OkHttpClientManager.gsonDFGetRequest(subjectUrl, "loadSubject: " + id + subjectUrl, new OkHttpClientManager.GsonResultCallback<Subject>() {
                @Override
                public void onError(Call request, Exception e, int id) {
                    loadExtraCount--;
                    setAdapterData();
                }

                @Override
                public void onResponse(Call call, Subject subject) {
                    subjectMap.put(subject.getId(), subject);
                    loadExtraCount--;
                    setAdapterData();
                }
            });
        } else {
            loadExtraCount--;
            setAdapterData();
        }
    }

    private void setAdapterData() {
        // While any extra load is pending, nothing is shown and the spinner and loading view stay
        // as they are.
        if (loadExtraCount == 0) {
            swipe_refresh_layout.setRefreshing(false);
            showProgress(false);
            // Passes the current list and map objects themselves, not copies.
            adapter.setDataSource(menuList, subjectMap, detailMap);
            adapter.notifyDataSetChanged();
        }
    }

    @Deprecated
    private List<Menu> reSortList(List<Menu> list) {
        List<Menu> newMenuList = new ArrayList<>();
        Collections.sort(list, new MenuComparator());
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getMenutype().equals("album")) {
                newMenuList.add(list.get(i));
            }
        }
        return newMenuList;
    }

    class MenuComparator implements Comparator<Menu> {
        @Override
        public int compare(Menu menu1, Menu menu2) {
            if (menu1.getDisplayorder() > menu2.getDisplayorder()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    private void showProgress(boolean show) {
        // The loading view and the list are always shown exclusively of each other.
        ll_loading.setVisibility(show ? View.VISIBLE : View.GONE);
        rv_list.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(headsetPlugReceiver);
    }

    @Deprecated
    private void refreshConnectionIcon() {
        // The flag is stored in the adapter on every call, whether or not it changed.
        if (ConnectionHelper.getInstance().isConnected()) {
            adapter.setConnected(true);
        } else adapter.setConnected(false);
    }

    /**
     * attemptsLeft is the number of attempts left. A non-zero result retries while attemptsLeft - 1 > 0, so 3
     * allows up to 3 requests. A network error stops at once with hadSync false. A JSON error
     * leaves hadSync as it was.
     */
    private void syncPlaylists(int attemptsLeft) {

        String syncPlaylistUrl = HttpHelper.getSyncPlaylistUrl();
        // The posted JSON body is a RequestPlaylistBean carrying only the stored account number.
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setAccountNo(DataManager.getInstance().getAccountno());
        OkHttpClientManager.stringDFPostRequestForRaw(syncPlaylistUrl, "SYNC_PLAYLIST", new Gson().toJson(requestPlaylistBean), new OkHttpClientManager.StringResultCallBack() {
            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The response must contain an integer "result" and a string "massage"; a
                    // missing key throws JSONException, which is caught below.
                    int result = json.getInt("result");
                    String massage = json.getString("massage");
                    Log.i(TAG, "setPlaylistSync-onResponse: " + massage);
                    // A result of 0 marks success and sets hadSync, so later resumes skip the
                    // sync.
                    if (result == 0) {

                        DataManager.getInstance().putBoolean("hadSync", true);
                    } else {
                        if (attemptsLeft - 1 > 0) {
                            // Each retry is started from inside this response callback, not
                            // resubmitted to the executor.
                            syncPlaylists(attemptsLeft - 1);
                        } else {
                            DataManager.getInstance().putBoolean("hadSync", false);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                DataManager.getInstance().putBoolean("hadSync", false);
            }
        });
    }
}
