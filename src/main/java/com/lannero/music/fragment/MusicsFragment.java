/*
 * Song tab of the search results. searchContent resets paging and starts a POST search for the
 * keyword in target, and loadData fetches 20 songs a page from offset start. insertNewData appends
 * each result as an RMusic item, then either advances start or marks the footer finished. The
 * isLoading flag lets one request run at a time. A keyword that arrives during a request is kept
 * in target, and when that request ends it starts a new search if its captured keyword no longer
 * matches. While resumed, a broadcast receiver dismisses the login popup that was handed to the
 * adapter.
 */
package com.lannero.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.online.search.Music;
import com.lannero.music.bean.online.search.Musics;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.ui.adapter.MusicsAdapter;
import com.lannero.music.ui.popwindow.LoginPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MusicsFragment extends SearchResultFragment {
    public static final String TAG = MusicsFragment.class.getSimpleName();
    protected List<RMusic> items = new ArrayList<RMusic>();
    /**
     * Built once in onCreateView and reused, so the list, adapter and popup survive view
     * recreation.
     */
    private View rootView = null;
    private boolean isLoading = false;
    private LoginPopupWindow loginPopupWindow;
    private WxLoginProgressDialog pg;

    public static MusicsFragment newInstance() {
        return new MusicsFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = initView(inflater, container);
            initScrollListener();
            pg=new WxLoginProgressDialog(getActivity());
            loginPopupWindow=new LoginPopupWindow(getActivity(),rootView,pg);
            adapter = new MusicsAdapter(getActivity(), items,listView,loginPopupWindow);
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A View that still has a parent cannot be added to another one, so the cached root is
        // detached here before the next onCreateView returns it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.music.receiver.dismissPopupWindow");
        // Registered in onResume and unregistered in onPause, so the receiver is active only while
        // the fragment is resumed.
        getActivity().registerReceiver(myBroadcastReceiver,intentFilter);
        pg.disMissProgressDialog();
        initData();
    }

    @Override
    protected void loadData() {
        if (isLoading())
            return;
        isLoading = true;
        // The keyword is captured so the callbacks can tell whether target changed while the
        // request was running.
        final String requestKey = target;
        Log.e(TAG, "loadData: "+HttpHelper.getSearchUri(5, start, 20));
        OkHttpClientManager.gsonDFPostRequest(HttpHelper.getSearchUri(5, start, 20),
                "SearchMusic", getParams(), new OkHttpClientManager.GsonResultCallback<Musics>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        isLoading = false;
                        // When the keyword has changed, the error is dropped and the newer keyword
                        // is searched instead.
                        if (!TextUtils.equals(requestKey, target)) {
                            searchContent(target);
                            return;
                        }
                        showProgress(false);
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "搜索失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call call, Musics response) {
                        if (!TextUtils.equals(requestKey, target)) {
                            // isLoading is cleared before searchContent, which returns early while
                            // a load is running.
                            isLoading = false;
                            searchContent(target);
                            return;
                        }
                        insertNewData(response);
                        displayData();
                        isLoading = false;
                        setLoaded(true);
                        showProgress(false);
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Searches when the tab becomes visible and has not loaded, unless a load for the same
        // keyword is already running.
        if (isVisibleToUser
                && !isLoaded()
                && !(isLoading && currentKeyword
                .equals(lastKeyword))) {
            searchContent(currentKeyword);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void insertNewData(Musics data) {
        totalNum = data.getTotal();
        for (Music music : data.getList()) {
            items.add(new RMusic(music));
        }
        // A full page of 20 may have more after it, so start moves 0→20. A page of 7 finishes the
        // footer. A total of exactly 40 takes one more request, which returns an empty page and
        // finishes the footer.
        if(data.getList().size()==20)
            start += 20;
        else
            setFooterStatusFinish();
    }

    private void initData() {
        // Restores the display on resume: kept items are redrawn, an empty unfinished search shows
        // progress, and a finished footer is applied again.
        showProgress(false);
        if (items.size() > 0) {
            if (!isFooterStatusFinish()) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!isFooterStatusFinish()) {
                showProgress(true);
            }
        }
        if (isFooterStatusFinish()) {
            setFooterStatusFinish();
        }
    }

    @Override
    protected void showProgress(boolean show) {
        super.showProgress(show);
        if (progressContainer != null)
            displayResultNum("为您找到" + totalNum + "首歌曲");
    }

    @Override
    protected void displayData() {
        // The progress view shows only while the first page (start == 0) is loading; later pages
        // append below the rows already shown.
        showProgress(start == 0 && isLoading());
        displayListView();
        displayFooterView(items);
    }

    @Override
    public void searchContent(String keyword) {
        // The keyword is stored even when a load is running; that load's callback then searches
        // again for it.
        target = keyword;
        if (isLoading())
            return;
        // A new keyword restarts paging from offset 0 with an empty list.
        start = 0;
        items.clear();
        setFooterStatusLoading();
        showProgress(true);
        loadData();
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    protected String getSearchContent() {
        return target;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The request body carries only the keyword, under "key".
        params.put("key", target);
        return params;
    }


    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Only the dismiss action closes the popup; other actions are ignored.
                case "com.lannero.music.receiver.dismissPopupWindow":
                    if (loginPopupWindow != null)
                        loginPopupWindow.disMiss();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(myBroadcastReceiver);
    }



}
