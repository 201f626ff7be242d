/*
 * Shows the unfinished download tasks and lets the user pause, resume or retry one task, start or
 * pause all of them, and clear them all. refreshData pulls the unfinished tasks from
 * DownloadTaskManager, marks tasks with no running worker as paused, sorts them by insert time and
 * shows either the list or an empty placeholder; onResume calls it each time the fragment comes
 * back. Bulk actions run on QueryTask.executorService behind a ProgressDialog and report back
 * through the handler, which dismisses the dialog, updates the bar and sends a broadcast. Each
 * listed task gets a MyDownloadingListener that writes state and progress into the shared
 * DownloadTask objects and redraws the adapter on the UI thread.
 */
package com.lannero.music.fragment.downloadmusic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.QueryTask;
import com.lannero.music.R;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.download.listener.DownloadListener;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.ui.ListFooter;
import com.lannero.music.ui.adapter.downloadmusic.DownloadingAdapter;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 正在下载fragment.
 */
public class DownloadingFragment extends BaseFragment {
    /**
     * Built in findViews on the same list instance as downloadTasks, so notifyDataSetChanged shows
     * whatever that list holds at the time.
     */
    private DownloadingAdapter adapter;
    /**
     * Rows shown by the adapter. This list is only cleared and refilled in place, never replaced,
     * so the adapter keeps pointing at it; listeners remove finished or stopped tasks from it on
     * the UI thread.
     */
    private List<DownloadTask> downloadTasks = new ArrayList<>();
    private ListView listView;
    private ImageView listView_background_iv, iv_start_pause_all;
    private TextView no_downloading_tv, tv_total_downloading, tv_clear;
    private RelativeLayout rl_more_option;
    private static final String TAG = "DownloadingFragment";
    private static final int MSGTOCLEAR = 0x05;
    private static final int STARTPAUSEALL = 0x06;
    private static final int ITEMCLICK = 0x07;
    /**
     * Created lazily by whichever bulk action runs first and then reused; the handler dismisses it
     * when the background work reports back.
     */
    private ProgressDialog pb = null;
    /**
     * Cached result of hasDLTask(). It is recomputed right before each use, so a stale value is
     * never acted on.
     */
    private boolean hasDownloadTask = false;
    public static DownloadingFragment getInstance() {
        return new DownloadingFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so when the fragment is recreated from the back stack it
        // returns the same view without inflating it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frament_downloading, null);
            // Called only on the first inflation and after rootView is assigned, so the base class
            // runs with the view already in place.
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }
    @Override
    public void findViews() {
        listView_background_iv = (ImageView) rootView.findViewById(R.id.downloading_listview_background_iv);
        no_downloading_tv = (TextView) rootView.findViewById(R.id.downloading_no_download_tv);
        rl_more_option = (RelativeLayout) rootView.findViewById(R.id.rl_more_option);
        iv_start_pause_all = (ImageView) rootView.findViewById(R.id.iv_start_pause_all);
        tv_total_downloading = (TextView) rootView.findViewById(R.id.tv_total_downloading);
        tv_clear = (TextView) rootView.findViewById(R.id.tv_downloading_clear);
        listView = (ListView) rootView.findViewById(R.id.downloading_music_lv);
        // The footer must be attached before setAdapter, because ListView footers have to be added
        // before the adapter is set.
        ListFooter footer = ListFooter.initListFooter(getActivity(),listView);
        footer.setFinishMode();
        // The adapter gets downloadTasks itself, not a copy, which is why refreshData can refill
        // that list and just call notifyDataSetChanged.
        adapter = new DownloadingAdapter(getActivity(),0,downloadTasks);
        listView.setAdapter(adapter);
    }

    @Override
    public void processExtraData() {

    }

    @Override
    public void setViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on an empty list, or on positions at or past the list size such as the
                // footer row, are ignored.
                if(downloadTasks==null||downloadTasks.size()==0){
                    return;
                }
                if(position<downloadTasks.size()){
                    DownloadTask task = downloadTasks.get(position);
                    // The message is only sent by the three handled cases. A network failure or an
                    // unlisted state leaves it unused.
                    Message msg = new Message();
                    switch(task.getDownloadState()){
                        // states 0 and 1: pause the task
                        case 0:
                        case 1:
                            task.setDownloadState(DownloadState.PAUSE.ordinal());
                            DBManager.getInstance().updateDownloadTask(task);
                            DownloadTaskManager.getInstance().pauseDownload(task);
                            // A fresh listener is registered after each state change so callbacks
                            // for this task keep updating this fragment.
                            addListener(task);
                            msg.what = ITEMCLICK;
                            handler.sendMessage(msg);
                            break;
                        // state 2: failed, delete the partial file and restart
                        case 2:
                            Log.i(TAG, "FAILED continue "+task.getFileName());
                            // Retrying without a connection only shows a toast. The state stays
                            // unchanged, so the row still shows as failed.
                            if (!new NetworkUtils(getActivity()).isConnectingToInternet()) {
                                ToastHelper.getInstance().showShortToast("网络不可用，请检查你的网络！");
                                break;
                            }
                            task.setDownloadState(DownloadState.INITIALIZE.ordinal());
                            DBManager.getInstance().updateDownloadTask(task);
                            // The partial file's extension depends on category. For example, save
                            // path "/sdcard/music", file name "song" and category 1 give
                            // "/sdcard/music/song.flac"; category 0 would give "song.mp3" instead.
                            File file = new File("");
                            if(task.getCategory()==0){
                                file = new File(task.getSavePath() + "/" + task.getFileName() + ".mp3");
                            }else if(task.getCategory()==1){
                                file = new File(task.getSavePath() + "/" + task.getFileName() + ".flac");
                            }else if(task.getCategory()==2){
                                file = new File(task.getSavePath() + "/" + task.getFileName() + ".flac");
                            }
                            // Deleting the old partial file makes continueDownload start from zero
                            // rather than append to a failed transfer.
                            if (file.exists()) {
                                file.delete();
                            }
                            DownloadTaskManager.getInstance().continueDownload(task);
                            addListener(task);
                            msg.what = ITEMCLICK;
                            handler.sendMessage(msg);
                            break;
                        // state 4: continue the download
                        case 4:
                            if (!new NetworkUtils(getActivity()).isConnectingToInternet()) {
                                ToastHelper.getInstance().showShortToast("网络不可用，请检查你的网络！");
                                break;
                            }
                            task.setDownloadState(DownloadState.INITIALIZE.ordinal());
                            DBManager.getInstance().updateDownloadTask(task);
                            DownloadTaskManager.getInstance().continueDownload(task);
                            addListener(task);
                            msg.what = ITEMCLICK;
                            handler.sendMessage(msg);
                            break;
                    }
                }
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the background work starts and dismissed by the
                // MSGTOCLEAR message when that work is done.
                if (pb == null) {
                    pb = new ProgressDialog(getActivity());
                }
                pb.show();
                // The task list comes from the database on the UI thread, before the background
                // job starts, so the job works on a fixed set of tasks.
                final List mTasks = DBManager.getInstance().getAllUnFinishDownloadTasks();
                // Each task is paused, cancelled, deleted as a record and deleted as a file, in
                // that order. The work runs on the executor so file and database I/O stay off the
                // UI thread.
                QueryTask.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadTask mTask : (List<DownloadTask>) mTasks) {
                            DownloadTaskManager.getInstance().pauseDownload(mTask);
                            DownloadTaskManager.getInstance().cancelledDownloadTask(mTask);
                            DownloadTaskManager.getInstance().deleteDownloadTask(mTask);
                            DownloadTaskManager.getInstance().deleteDownloadTaskFile(mTask);
                            // Also drops the task from the manager's in-memory download map, so
                            // nothing still refers to a deleted task.
                            if (DownloadTaskManager.getInstance().getmDownloadMap().containsKey(mTask)) {
                                DownloadTaskManager.getInstance().getmDownloadMap().remove(mTask);
                            }
                        }
                        // Posting to the handler moves the follow-up (dismiss, broadcast,
                        // refreshData) back onto the handler's looper thread.
                        Message msg = new Message();
                        msg.what = MSGTOCLEAR;
                        handler.sendMessage(msg);
                    }
                });
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: " );
        // The list is rebuilt on every resume, so changes made while the fragment was hidden show
        // up here.
        refreshData();
        super.onResume();
    }
    /**
     * Rebuilds downloadTasks from the manager, sets the empty or non-empty view state, sorts the
     * list, updates the start/pause-all bar and rebinds that bar's click handler.
     */
    private void refreshData(){
        final List<DownloadTask> newTasks = DownloadTaskManager.getInstance().getDownloadingTask();
        downloadTasks.clear();
        if(newTasks.size()!=0) {
            for (DownloadTask task : newTasks) {
                // A task counted as unfinished but with no running worker is forced to PAUSE and
                // saved. That way the list never shows a task as downloading when nothing is
                // moving it.
                if(!DownloadTaskManager.getInstance().existRunningTask(task)){
                    task.setDownloadState(DownloadState.PAUSE.ordinal());
                    // A missing insert date is filled with the current time before saving, so the
                    // sort below has a value to compare.
                    if(task.getInsertdate()==null){
                        task.setInsertdate(System.currentTimeMillis());
                    }
                    DBManager.getInstance().updateDownloadTask(task);
                }
                downloadTasks.add(task);
                // Listeners are registered for every listed task, running or not, so a later
                // resume still reports back here.
                addListener(task);
            }
            // The adapter check guards calls that come before findViews has built it.
            if(adapter !=null){
                adapter.notifyDataSetChanged();
            }
            listView_background_iv.setVisibility(View.GONE);
            no_downloading_tv.setVisibility(View.GONE);
            rl_more_option.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }else{
            listView_background_iv.setVisibility(View.VISIBLE);
            no_downloading_tv.setVisibility(View.VISIBLE);
            rl_more_option.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        // Sorted oldest first by insert date; for dates 100, 300 and 200 the order becomes 100,
        // 200, 300. Because the adapter shares this list, the next redraw uses this order.
        Collections.sort(downloadTasks, new Comparator<DownloadTask>() {
            @Override
            public int compare(DownloadTask o1, DownloadTask o2) {
                return Long.compare(o1.getInsertdate(), o2.getInsertdate());
            }
        });
        refreshMulBar();
        // The bulk button is rebound on every refresh so its handler reads the current
        // downloadTasks when clicked.
        iv_start_pause_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new NetworkUtils(getActivity()).isConnectingToInternet()) {
                    ToastHelper.getInstance().showShortToast("网络不可用，请检查你的网络！");
                    return;
                }
                // The current states decide the action: if any task is DOWNLOADING or INITIALIZE
                // the button pauses all, otherwise it starts all.
                hasDownloadTask = hasDLTask();
                // A copy is taken so the background loop works on a stable list while UI-thread
                // callbacks add or remove entries in downloadTasks.
                final List<DownloadTask> snapshot = new ArrayList<>(downloadTasks);
                // Pauses only the tasks that are downloading or initializing; tasks in other
                // states are skipped by the check below.
                if (hasDownloadTask) {//暂停所有
                    if (pb == null) {
                        pb = new ProgressDialog(getActivity());
                    }
                    pb.show();
                    QueryTask.executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadTask mTask :snapshot) {
                                // For example, with states PAUSE, DOWNLOADING and FAILED, only the
                                // second task is updated and paused.
                                if(mTask.getDownloadState().intValue()!= DownloadState.DOWNLOADING.ordinal()
                                        &&mTask.getDownloadState().intValue()!=DownloadState.INITIALIZE.ordinal()){
                                    continue;
                                }
                                mTask.setDownloadState(DownloadState.PAUSE.ordinal());
                                DBManager.getInstance().updateDownloadTask(mTask);
                                DownloadTaskManager.getInstance().pauseDownload(mTask);
                            }
                            // After each active task is paused one by one, the manager is asked to
                            // cancel all remaining work.
                            DownloadTaskManager.getInstance().cancelAllDownloadTask();
                            Message msg = new Message();
                            msg.what = STARTPAUSEALL;
                            handler.sendMessage(msg);
                        }
                    });
                } else {//全部开始
                    if (pb == null) {
                        pb = new ProgressDialog(getActivity());
                    }
                    pb.show();
                    QueryTask.executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Start-all sets every task in the snapshot to INITIALIZE and resumes
                            // it, including failed ones, without deleting any partial file.
                            for (DownloadTask mTask : snapshot) {
                                mTask.setDownloadState(DownloadState.INITIALIZE.ordinal());
                                DBManager.getInstance().updateDownloadTask(mTask);
                                DownloadTaskManager.getInstance().continueDownload(mTask);
                            }
                            Message msg = new Message();
                            msg.what = STARTPAUSEALL;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }
        });
    }
    /**
     * Updates the bulk button icon and label from hasDLTask(). The count in the label is the total
     * number of listed tasks, not only the active ones.
     */
    private void refreshMulBar(){
        hasDownloadTask = hasDLTask();
            if (hasDownloadTask) {
                iv_start_pause_all.setImageResource(R.drawable.pause_all);
                // With three listed tasks and at least one active, the label reads "全部暂停（3首）".
                tv_total_downloading.setText("全部暂停（" + downloadTasks.size() + "首）");
            } else {
            iv_start_pause_all.setImageResource(R.drawable.start_all);
            tv_total_downloading.setText("全部启动（" + downloadTasks.size() + "首）");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that builds
     * the fragment. Background runnables post their results here so dialog and view updates run on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent mIntent;
            switch (msg.what) {
                // After a clear, the dialog is closed, other listeners are told through the
                // broadcast, and the list is rebuilt, which now shows the empty state.
                case MSGTOCLEAR:
                    if (pb != null) {
                        pb.dismiss();
                    }
                    // The activity check guards against the fragment being detached by the time
                    // the background job finishes.
                    mIntent = new Intent("com.lannero.update.last_downloading_task");
                    if(getActivity()!=null)
                        getActivity().sendBroadcast(mIntent);
                    refreshData();
                    break;
                // After start or pause all, only the bar is refreshed. Row states change through
                // the per-task listeners.
                case STARTPAUSEALL:
                    if (pb != null) {
                        pb.dismiss();
                    }
                    refreshMulBar();
                    mIntent = new Intent("com.lannero.update.last_downloading_task");
                    if(getActivity()!=null)
                        getActivity().sendBroadcast(mIntent);
                    break;
                // A single-item click only sends the broadcast. The row itself is redrawn by that
                // task's listener callbacks.
                case ITEMCLICK:
                    mIntent = new Intent("com.lannero.update.last_downloading_task");
                    if(getActivity()!=null)
                        getActivity().sendBroadcast(mIntent);
                    break;
            }
        }
    };

    /**
     * Registers a new MyDownloadingListener for the task each time it is called, including on
     * every refreshData.
     */
    public void addListener(final DownloadTask mTask) {
        DownloadTaskManager.getInstance().registerListener(mTask, new MyDownloadingListener(mTask));
    }

    /**
     * Returns true as soon as it finds a task in DOWNLOADING or INITIALIZE state; an empty list
     * gives false.
     */
    public boolean hasDLTask(){
        boolean hasDownloadTask = false;
        for(DownloadTask task:downloadTasks){
            if(task.getDownloadState().intValue() == DownloadState.DOWNLOADING.ordinal()
                    ||task.getDownloadState().intValue()==DownloadState.INITIALIZE.ordinal()){
                hasDownloadTask = true;
                break;
            }
        }
        return hasDownloadTask;
    }
    /**
     * Callbacks change the shared DownloadTask object that the adapter row displays, then move to
     * the UI thread with runOnUiThread before touching the adapter. When the fragment is detached
     * (getActivity() is null), only the task object is updated.
     */
    class MyDownloadingListener implements DownloadListener {
        private DownloadTask mTask;

        public MyDownloadingListener(DownloadTask task) {
            mTask = task;
        }

        @Override
        public void onDownloadFail() {
            // The FAILED state is saved through the manager, so the row shows the retry case when
            // it is clicked later.
            mTask.setDownloadState(DownloadState.FAILED.ordinal());
            DownloadTaskManager.getInstance().updateDownloadTask(mTask);
            // The failure toast only appears when the network is down, and it is posted to the
            // main looper because the callback may arrive on another thread.
            if (getActivity() != null && !new NetworkUtils(getActivity()).isConnectingToInternet()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.getInstance().showShortToast(mTask.getMusicName()+"下载失败，请检查你的网络");
                    }
                });
            }
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onDownloadFinish(String path) {
            Log.i(TAG, "onDownloadFinish");
            // The task is marked finished at 100 percent before it leaves this list.
            mTask.setDownloadState(DownloadState.FINISH.ordinal());
            mTask.setFinishedSize(mTask.getFinishedSize());
            mTask.setPercent(100);
            Intent intent = new Intent("com.lannero.downloadtask.finish");
            if(getActivity()!=null)
                getActivity().sendBroadcast(intent);
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The task is removed from both the adapter and the shared list, then
                        // refreshData reloads from the manager to settle the visible state and the
                        // bar.
                        adapter.remove(mTask);
                        downloadTasks.remove(mTask);
                        if (downloadTasks.isEmpty()) {
                            Intent mIntent = new Intent("com.lannero.update.last_downloading_task");
                            getActivity().sendBroadcast(mIntent);
                        }
                        adapter.notifyDataSetChanged();
                        // refreshData is also what switches to the empty placeholder when this was
                        // the last task.
                        refreshData();
                    }
                });
            }
            // Sent no matter whether the list is empty, after the separate finish broadcast above.
            Intent mIntent = new Intent("com.lannero.update.last_downloading_task");
            if(getActivity()!=null)
                getActivity().sendBroadcast(mIntent);
        }

        @Override
        public void onDownloadStart() {
            Log.i(TAG, "onDownloadStart");
            // A started task counts as INITIALIZE until the first progress callback switches it to
            // DOWNLOADING.
            mTask.setDownloadState(DownloadState.INITIALIZE.ordinal());
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onDownloadPause() {
            Log.i(TAG, "onDownloadPause");
            // A paused task stays in the list with its saved PAUSE state, so a later click resumes
            // it.
            mTask.setDownloadState(DownloadState.PAUSE.ordinal());
            Log.e("aaa",mTask.getFileName());
            DownloadTaskManager.getInstance().updateDownloadTask(mTask);
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onDownloadStop() {
            Log.i(TAG, "onDownloadStop");
            // A stopped task is saved as PAUSE but, unlike a paused one, is also removed from the
            // visible list.
            mTask.setDownloadState(DownloadState.PAUSE.ordinal());
            DownloadTaskManager.getInstance().updateDownloadTask(mTask);
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The removal runs on the UI thread so the adapter and its backing list
                        // change together.
                        adapter.remove(mTask);
                        downloadTasks.remove(mTask);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onDownloadProgress(long finishedSize, long totalSize, int speed) {
            mTask.setDownloadState(DownloadState.DOWNLOADING.ordinal());
            mTask.setFinishedSize(finishedSize);
            mTask.setTotalSize(totalSize);
            // Percent is computed from whole numbers before the cast. For example, 2,500,000 of
            // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
            mTask.setPercent((int) (finishedSize * 100 / totalSize));
            mTask.setSpeed(speed);
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
