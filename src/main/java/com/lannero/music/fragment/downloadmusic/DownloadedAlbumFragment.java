/*
 * Shows the albums stored in the local download database, with a banner giving the number of
 * unfinished download tasks and an icon telling whether all of them are paused. When the "RDAT"
 * preference is true, onCreateView first rebuilds album rows from the download tasks. It then
 * fetches each album's detail over HTTP and stores it, and reloads the list once every request has
 * succeeded. Otherwise the list is read straight from the database. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, refreshes the banner, the list or
 * both. Album count changes go to the host context when it implements OnAlbumCountChangeListener.
 */
package com.lannero.music.fragment.downloadmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.common.Footer;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.db.DownloadAlbum;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.binder.DownlaodAlbumBinder;
import com.lannero.music.ui.adapter.binder.FooterBinder;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.util.DataManager;
import com.lannero.music.widget.CustomLoadingDailog;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

public class DownloadedAlbumFragment extends BaseFragment {
    private static final String TAG = DownloadedAlbumFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;

    private MultiTypeAdapter mAdapter;

    private Items mItems;

    private CustomLoadingDailog mLoadingDailog;

    /**
     * Number of album detail requests still awaiting a successful response; set in
     * loadAllAlbumDetails and decremented in each onResponse.
     */
    private int mLoadCount;

    /**
     * Banner showing the unfinished-task count; hidden when the count is zero, and a click opens
     * the downloading screen.
     */
    private View cl_to_downloading;
    private TextView tv_downloading_count;

    private ImageView iv_status;

    private ImageView iv_none;
    private TextView tv_none;

    /**
     * Stays null unless the host context implements the interface, so every use checks for null
     * first.
     */
    private OnAlbumCountChangeListener mOnAlbumDataChangeListener;

    public static DownloadedAlbumFragment newInstance() {
        return new DownloadedAlbumFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnAlbumCountChangeListener) {
            mOnAlbumDataChangeListener = ((OnAlbumCountChangeListener) context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when the view is recreated, so views and adapter are built only once,
        // but the data load and receiver registration below run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frament_downloaded_album, null);

            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            cl_to_downloading = rootView.findViewById(R.id.cl_to_downloading);
            tv_downloading_count = (TextView) rootView.findViewById(R.id.tv_downloading_count);
            iv_status = (ImageView) rootView.findViewById(R.id.iv_status);
            iv_none = (ImageView) rootView.findViewById(R.id.iv_none);
            tv_none = (TextView) rootView.findViewById(R.id.tv_none);

            mAdapter = new MultiTypeAdapter();
            mAdapter.register(DownloadAlbum.class, new DownlaodAlbumBinder(getActivity()));
            mAdapter.register(Footer.class, new FooterBinder());
            mRecyclerView.setAdapter(mAdapter);

            super.onCreateView(inflater, container, savedInstanceState);
        }
        // The dialog is shown before loadAllAlbumDetails because that method and its callbacks
        // dismiss or update it.
        if (DataManager.getInstance().getBoolean("RDAT", false)) {
            showLoadingDialog();
            getAllAlbumByDownloadTask();
            loadAllAlbumDetails();
        } else {
            loadDownloadAlbumFromDB();
        }

        // Paired with the unregister in onDestroyView; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        registerReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(mReceiver);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.update.downloadedlist");
        intentFilter.addAction("com.lannero.update.downloading.count");
        intentFilter.addAction("com.lannero.update.last_downloading_task");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Refreshes the banner, then falls through so the album list is also reloaded.
                case "com.lannero.update.downloading.count":
                    refreshDownloadingText();
                    // falls through: the album list is reloaded as well

                case "com.lannero.update.last_downloading_task":
                    loadDownloadAlbumFromDB();
                    break;
                // Refreshes only the banner; the list is left as it is.
                case "com.lannero.update.downloadedlist":
                    refreshDownloadingText();
                    break;
            }
        }
    };

    /**
     * Buffer that refreshDownloadingText clears and refills on each call.
     */
    private List<DownloadTask> unfinishDownloadTasks = new ArrayList<>();

    /**
     * Rebuilds the adapter items from scratch each time: album rows followed by one Footer(false).
     * With 3 albums the adapter holds 4 items and the listener receives 3, because the footer is
     * not counted.
     */
    private void loadDownloadAlbumFromDB() {
        List<DownloadAlbum> downloadAlbums = deleteEmptyAlbum(DBManager.getInstance().getAllDownloadAlbums());
        setViewVisibility(downloadAlbums.size());
        mItems = new Items();
        mItems.addAll(downloadAlbums);
        mItems.add(new Footer(false));
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
        if (mOnAlbumDataChangeListener != null) {
            mOnAlbumDataChangeListener.onAlbumCountChange(downloadAlbums.size());
        }
    }

    /**
     * The argument is the album count; zero shows the empty-state image and text in place of the
     * list.
     */
    private void setViewVisibility(int i) {
        if (i > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.GONE);
            tv_none.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Deletes albums that have no download tasks, then queries again so the returned list reflects
     * the deletions; the argument list itself is not returned.
     */
    private List<DownloadAlbum> deleteEmptyAlbum(List<DownloadAlbum> albums) {
        for (DownloadAlbum album : albums) {
            if (album.getDownloadTaskList().size() == 0) {
                DBManager.getInstance().deleteDownloadAlbumByKey(album.getId());
            }
        }
        return DBManager.getInstance().getAllDownloadAlbums();
    }

    /**
     * Not cancelable, so it stays up while detail requests are outstanding; it ends through
     * dismiss, onSuccess or onFailure.
     */
    private void showLoadingDialog() {
        mLoadingDailog = new CustomLoadingDailog(getActivity());
        mLoadingDailog.setTitle("加载中");
        mLoadingDailog.setCancelable(false);
        mLoadingDailog.show();
    }

    /**
     * Makes an id-only DownloadAlbum for each task returned by getDownloadAlbumByTask, inserts
     * them all, and returns the whole album table. It runs once from onCreateView and again at the
     * start of loadAllAlbumDetails.
     */
    private List<DownloadAlbum> getAllAlbumByDownloadTask() {
        List<DownloadTask> downloadTaskList = DBManager.getInstance().getDownloadAlbumByTask();
        List<DownloadAlbum> albumList = new ArrayList<>();
        for (DownloadTask task : downloadTaskList) {
            DownloadAlbum album = new DownloadAlbum(task.getAlbumId());
            albumList.add(album);
        }
        DBManager.getInstance().insertDownloadAlbums(albumList);
        return DBManager.getInstance().getAllDownloadAlbums();
    }

    private void loadAllAlbumDetails() {
        List<DownloadAlbum> albumList = getAllAlbumByDownloadTask();
        // With no albums the dialog closes, but "RDAT" stays true, so the next onCreateView takes
        // this path again.
        if (albumList == null || albumList.size() == 0) {
            mLoadingDailog.dismiss();
            return;
        }

        // Countdown: with 3 albums it starts at 3, and the third successful response brings it to
        // 0.
        mLoadCount = albumList.size();
        for (final DownloadAlbum album : albumList) {
            String uri = HttpHelper.getAlbumDetailUri(album.getId());
            Log.e(TAG, "loadData:  getAlbumDetailUri " + uri);

            // The request tag includes the album id, so each album's request carries its own tag.
            OkHttpClientManager.gsonDFGetRequest(uri, "getAlbumDetailRequest" + album.getId(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
                @Override
                public void onError(Call request, Exception e, int id) {
                    // The countdown is not decremented here, so after any failure it cannot reach
                    // 0: "RDAT" stays true and this path never reloads the list.
                    mLoadingDailog.onFailure("加载失败,请重试");
                }

                @Override
                public void onResponse(Call request, AlbumDetail response) {
                    // Replaces the id-only row with full details; Long.valueOf and Integer.valueOf
                    // throw NumberFormatException if the id or music count text is not numeric.
                    DBManager.getInstance().insertDownloadAlbum(new DownloadAlbum(
                            Long.valueOf(response.getId()),
                            response.getName(),
                            response.getArtists(),
                            response.getSmallimg(),
                            Integer.valueOf(response.getMusiccount())));
                    mLoadCount--;
                    if (mLoadCount == 0) {
                        mLoadingDailog.onSuccess("加载成功");
                        // Cleared only after every request has succeeded, so later view creations
                        // read from the database directly.
                        DataManager.getInstance().putBoolean("RDAT", false);
                        loadDownloadAlbumFromDB();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner current whenever the fragment returns to the foreground.
        refreshDownloadingText();
    }

    @Override
    public void findViews() {

    }

    @Override
    public void processExtraData() {

    }

    @Override
    public void setViewListener() {
        cl_to_downloading.setOnClickListener(view -> UIHelper.startDownloadingActivity(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog may still be showing if the fragment is destroyed while requests are
        // outstanding.
        if (mLoadingDailog != null) {
            mLoadingDailog.dismiss();
        }
    }

    /**
     * 初始化正在下载中的数量
     */
    public void setDownloadingCountText(int count) {
        // The count text below is set even when the banner is hidden.
        if (count == 0) {
            cl_to_downloading.setVisibility(View.GONE);
        } else {
            cl_to_downloading.setVisibility(View.VISIBLE);
        }
        // The count is formatted into the text_downing string resource.
        tv_downloading_count.setText(String.format(getResources().getString(R.string.text_downing), count));
    }

    /**
     * 初始化右侧图标
     */
    public void setDownloadingStatusIcon(boolean allPaused) {
        if (allPaused) {
            iv_status.setImageResource(R.drawable.icon_status_download_pause);
        } else {
            iv_status.setImageResource(R.drawable.icon_status_downloading);
        }
    }

    private void refreshDownloadingText() {
        unfinishDownloadTasks.clear();
        unfinishDownloadTasks.addAll((DBManager.getInstance().getAllUnFinishDownloadTasks()));
        setDownloadingCountText(unfinishDownloadTasks.size());
        // Any task whose state differs from the PAUSE ordinal selects the downloading icon and
        // returns at once. States [PAUSE, PAUSE] give the paused icon, and [PAUSE, another state]
        // gives the downloading icon. An empty list also gives the paused icon, while the banner
        // is hidden.
        for (DownloadTask task : unfinishDownloadTasks) {
            //当task的下载状态不是 暂停可能 全部暂停状态
            if (task.getDownloadState() != DownloadState.PAUSE.ordinal()) {
                setDownloadingStatusIcon(false);
                return;
            }
        }
        setDownloadingStatusIcon(true);

    }

    /**
     * The host implements this to receive the album count (footer excluded) after each list
     * reload.
     */
    public interface OnAlbumCountChangeListener {

        void onAlbumCountChange(int count);
    }
}
