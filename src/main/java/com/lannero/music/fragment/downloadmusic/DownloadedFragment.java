/*
 * Shows the songs whose downloads have finished, lets the user play one, shuffle-play, or pick
 * several for deletion, and links to the list of unfinished downloads. Finished tasks are read
 * from DBManager into downloadTasks in onResume, and that same list is handed to the adapter, so
 * every change to it is shown only after notifyDataSetChanged. Broadcasts from the adapter and the
 * download code drive selection changes and single-song or full reloads while the view exists.
 * Batch deletion collects tasks in tasksToDelect and then hands follow-up button updates to a
 * Handler. The host activity, when it implements the nested listener interface, is told the new
 * song count after each load or change.
 */
package com.lannero.music.fragment.downloadmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.ListFooter;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.downloadmusic.DownloadedAdapter;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.common.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * 已下载歌曲 fragment
 */
public class DownloadedFragment extends BaseFragment {
    private static final String TAG = "DownloadedFragment";

    /**
     * Built in findViews over the downloadTasks list, the list view and the login popup; in
     * multi-choice mode it shows checkboxes and reports taps through the select and cancel
     * broadcasts handled below.
     */
    private DownloadedAdapter adapter;

    /**
     * Finished download tasks in the order shown on screen; the adapter, playback playlists and
     * shuffle all read this same instance.
     */
    private List<DownloadTask> downloadTasks = new ArrayList<>();
    /**
     * Tasks the user has ticked for batch deletion. Every add is guarded by contains, so a task
     * appears at most once; contains and remove compare with DownloadTask.equals.
     */
    private List<DownloadTask> tasksToDelect = new ArrayList<DownloadTask>();

    private ImageView listView_background_iv;
    private TextView no_downloaded_tv;

    private LinearLayout ll_random_play;
    private TextView tv_downloaded_total_song;
    private LinearLayout ll_more_option;
    private ListView listView;

    private LinearLayout ll_downloaded_select_cancel;
    private CheckBox cb_downloaded_select_cancel;
    private TextView tv_downloaded_select_cancel;

    private LinearLayout ll_downloaded_delete_cancel;
    private ImageView iv_downloaded_delete;
    private TextView tv_downloaded_cancel;
    private View cl_to_downloading;
    private TextView tv_downloading_count;
    private ImageView iv_status;

    private RelativeLayout rl_downloaded_moreOption;

    private LoginPopupWindow loginPopupWindow;
    private WxLoginProgressDialog pg;
    /**
     * Set only when the host context implements the interface; while it is null, notifyCountChange
     * does nothing.
     */
    private OnDownloadedMusicCountChangeListener mOnCountChangerListener;

    public static DownloadedFragment newInstance() {
        return new DownloadedFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //检验接口活动
        if (context instanceof OnDownloadedMusicCountChangeListener) {
            mOnCountChangerListener = (OnDownloadedMusicCountChangeListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so the layout is inflated and
        // super.onCreateView runs only the first time; later calls reuse the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frament_download_finish, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        Log.e(TAG, "onCreateView: " );
        // Registered on every onCreateView and unregistered in onDestroyView, so each created view
        // holds exactly one registration.
        registerReceiver();
        return rootView;
    }

    @Override
    public void findViews() {
        listView_background_iv = (ImageView) rootView.findViewById(R.id.downloaded_listview_background_iv);
        no_downloaded_tv = (TextView) rootView.findViewById(R.id.downloaded_no_downloaded_tv);

        listView = (ListView) rootView.findViewById(R.id.downloaded_lv);
        ListFooter.initListFooter(getActivity(), listView).setFinishMode();

        pg = new WxLoginProgressDialog(getActivity());
        loginPopupWindow = new LoginPopupWindow(getActivity(), rootView, pg);

        adapter = new DownloadedAdapter(getActivity(), 0, downloadTasks, listView, loginPopupWindow);
        listView.setAdapter(adapter);

        rl_downloaded_moreOption = (RelativeLayout) rootView.findViewById(R.id.rl_downloaded_moreOption);
        ll_random_play = (LinearLayout) rootView.findViewById(R.id.ll_downloaded_random_play);
        tv_downloaded_total_song = (TextView) rootView.findViewById(R.id.tv_downloaded_total_song);
        ll_more_option = (LinearLayout) rootView.findViewById(R.id.ll_downloaded_more_option);

        ll_downloaded_select_cancel = (LinearLayout) rootView.findViewById(R.id.ll_downloaded_select_cancel);
        cb_downloaded_select_cancel = (CheckBox) rootView.findViewById(R.id.cb_downloaded_select_cancel);
        tv_downloaded_select_cancel = (TextView) rootView.findViewById(R.id.tv_downloaded_select_cancel);

        ll_downloaded_delete_cancel = (LinearLayout) rootView.findViewById(R.id.ll_downloaded_delete_cancel);
        iv_downloaded_delete = (ImageView) rootView.findViewById(R.id.iv_downloaded_delete);
        tv_downloaded_cancel = (TextView) rootView.findViewById(R.id.tv_downloaded_cancel);
        cl_to_downloading = rootView.findViewById(R.id.cl_to_downloading);
        tv_downloading_count = (TextView) rootView.findViewById(R.id.tv_downloading_count);
        iv_status = (ImageView) rootView.findViewById(R.id.iv_status);
    }

    /**
     * 刷新可见性
     */
    private void refreshVisibility() {
        // With no finished songs the list and the toolbar are hidden and the empty-state image and
        // text are shown instead.
        if (downloadTasks.size() == 0) {//没有下载完成
            rl_downloaded_moreOption.setVisibility(View.GONE);
            listView_background_iv.setVisibility(View.VISIBLE);
            no_downloaded_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView_background_iv.setVisibility(View.GONE);
            no_downloaded_tv.setVisibility(View.GONE);
            // When the screen was opened to add music, the shuffle and more-options bar stays
            // hidden even if there are songs.
            if(BaseActivity.comeFrom.equals("addMusic")){
                rl_downloaded_moreOption.setVisibility(View.GONE);
            }else{
                rl_downloaded_moreOption.setVisibility(View.VISIBLE);
            }
            listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void processExtraData() {
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: " );
        //先获取下数据库的数据
        downloadTasks.clear();
        // The list is rebuilt from the database on every resume, so selections and edits made
        // while paused are not carried over.
        List<DownloadTask> list_aimp_task = DBManager.getInstance().getAllFinishedDownloadTasks();
        if (list_aimp_task.size() != 0) {
            for (DownloadTask downloadTask : list_aimp_task) {
                // A missing insert date is filled with the current time so that the comparator
                // below never unboxes a null value.
                if (downloadTask.getInsertdate() == null) {
                    downloadTask.setInsertdate(System.currentTimeMillis());
                }
                downloadTasks.add(downloadTask);
            }
            listView_background_iv.setVisibility(View.GONE);
            no_downloaded_tv.setVisibility(View.GONE);
            if(BaseActivity.comeFrom.equals("addMusic")){
                rl_downloaded_moreOption.setVisibility(View.GONE);
            }else{
                rl_downloaded_moreOption.setVisibility(View.VISIBLE);
            }
            listView.setVisibility(View.VISIBLE);
        }

        // Runs after the fill above, so an empty database result always ends in the empty-state
        // layout.
        if (downloadTasks.size() == 0) {//没有下载完成
            rl_downloaded_moreOption.setVisibility(View.GONE);
            listView_background_iv.setVisibility(View.VISIBLE);
            no_downloaded_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        if (downloadTasks.size() != 0)
            tv_downloaded_total_song.setText("随机播放歌曲（" + downloadTasks.size() + "首）");

        // Oldest first. For insert dates 300, 100 and 200 the order becomes 100, 200, 300, and
        // freshly stamped null dates sort to the end.
        Collections.sort(downloadTasks, new Comparator<DownloadTask>() {//按插入时间升序
            @Override
            public int compare(DownloadTask o1, DownloadTask o2) {
                return Long.compare(o1.getInsertdate(), o2.getInsertdate());
            }
        });

        super.onResume();
        // Hides any progress dialog left open by the login popup before the screen is shown again.
        pg.disMissProgressDialog();
        notifyCountChange(downloadTasks.size());
        adapter.notifyDataSetChanged();
        refreshDownloadingText();
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.music.receiver.dismissPopupWindow");
        intentFilter.addAction("com.lannero.update.downloadedlist");
        intentFilter.addAction("com.lannero.mulchoice.downloaded.selecttodelete");
        intentFilter.addAction("com.lannero.downloadtask.finish");
        intentFilter.addAction("com.lannero.mulchoice.downloaded.canceldelete");
        intentFilter.addAction("com.lannero.update.downloading.count");
        intentFilter.addAction("com.lannero.update.last_downloading_task");
        getActivity().registerReceiver(myBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The serialized "task" extra is read for every action but is used only by the two
            // selection actions.
            String action = intent.getAction();
            DownloadTask downloadTask = (DownloadTask) intent.getSerializableExtra("task");

            switch (action) {
                case "com.lannero.music.receiver.dismissPopupWindow"://关闭弹窗
                    if (loginPopupWindow != null) loginPopupWindow.disMiss();
                    break;

                // Sent by the adapter when an item is ticked in multi-choice mode; the delete
                // button and the select-all box are then re-derived from the selection size.
                case "com.lannero.mulchoice.downloaded.selecttodelete"://点击哪个item删除哪个item
                    if (downloadTask != null) {
                        if (!tasksToDelect.contains(downloadTask))
                            tasksToDelect.add(downloadTask);
                    }

                    if (tasksToDelect.size() != 0) {//删除键有颜色
                        iv_downloaded_delete.setImageResource(R.drawable.delete);
                        iv_downloaded_delete.setClickable(true);
                    } else {//删除键无颜色
                        iv_downloaded_delete.setImageResource(R.drawable.delete_no);
                        iv_downloaded_delete.setClickable(false);
                    }

                    // The select-all box is checked only when every listed song is selected. With
                    // 3 songs and 3 ticked it shows 取消全选; with 2 of 3 it shows 全选.
                    if (tasksToDelect.size() == downloadTasks.size()) {
                        cb_downloaded_select_cancel.setChecked(true);
                        tv_downloaded_select_cancel.setText("取消全选");
                    } else {
                        cb_downloaded_select_cancel.setChecked(false);
                        tv_downloaded_select_cancel.setText("全选");
                    }
                    adapter.notifyDataSetChanged();
                    break;

                // Mirror of the select case: the task is dropped from the selection and the same
                // button and checkbox rules are applied.
                case "com.lannero.mulchoice.downloaded.canceldelete"://取消点击
                    if (downloadTask != null) {
                        if (tasksToDelect.contains(downloadTask))
                            tasksToDelect.remove(downloadTask);
                    }

                    if (tasksToDelect.size() != 0) {//删除键有颜色
                        iv_downloaded_delete.setImageResource(R.drawable.delete);
                        iv_downloaded_delete.setClickable(true);
                    } else {//删除键无颜色
                        iv_downloaded_delete.setImageResource(R.drawable.delete_no);
                        iv_downloaded_delete.setClickable(false);
                    }

                    if (tasksToDelect.size() == downloadTasks.size()) {
                        cb_downloaded_select_cancel.setChecked(true);
                        tv_downloaded_select_cancel.setText("取消全选");
                    } else {
                        cb_downloaded_select_cancel.setChecked(false);
                        tv_downloaded_select_cancel.setText("全选");
                    }
                    adapter.notifyDataSetChanged();
                    break;

                case "com.lannero.update.downloadedlist"://下载完成任务，更新数据
                    // A positive music id refreshes one song; 0, the default when the extra is
                    // absent, makes the whole finished list reload from the database.
                    long musicid = intent.getLongExtra("musicid", 0);
                    if (musicid > 0) {
                        DownloadTask dt = DBManager.getInstance().getDownloadTaskByMusicId(musicid);
                        if (dt != null) {
                            // Removing before adding keeps the song from being listed twice and
                            // moves it to the end, after the songs sorted in onResume.
                            if (downloadTasks.contains(dt))
                                downloadTasks.remove(dt);
                            downloadTasks.add(dt);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // The full reload takes the database order as it is and does not re-sort.
                        downloadTasks.clear();
                        downloadTasks.addAll(DBManager.getInstance().getAllFinishedDownloadTasks());
                        adapter.notifyDataSetChanged();
                    }
                    updateView();
                    refreshDownloadingText();
                    break;
                // Refreshes both the unfinished-download entry and the finished count; the list
                // contents are left as they are.
                case "com.lannero.update.downloading.count": //刷新下载数量
                    refreshDownloadingText();
                    updateView();
                    break;
                case "com.lannero.update.last_downloading_task":
                    updateView();
                    break;

            }
        }
    };

    /**
     * Repeats the count notification, visibility and shuffle label steps that onResume performs,
     * without reading the database.
     */
    public void updateView() {//更新界面
        notifyCountChange(downloadTasks.size());
        //listview和背景iv，tv的可见性
        refreshVisibility();
        // With no songs the shuffle label keeps its old text, but refreshVisibility has already
        // hidden the bar that holds it.
        if (downloadTasks.size() != 0)
            tv_downloaded_total_song.setText("随机播放歌曲（" + downloadTasks.size() + "首）");
    }

    private void notifyCountChange(int count) {
        if (mOnCountChangerListener != null)
            mOnCountChangerListener.onDownloadMusicCountChange(count);
    }

    /**
     * Scratch list refilled from the database on each refreshDownloadingText call; nothing else
     * reads it.
     */
    private List<DownloadTask> unfinishDownloadTasks = new ArrayList<>();

    /**
     * 刷新下载中的数量
     */
    public void setDownloadingCountText(int count) {
        // The entry to the downloading screen is shown only while at least one unfinished task
        // exists.
        if (count == 0) {
            cl_to_downloading.setVisibility(View.GONE);
        } else {
            cl_to_downloading.setVisibility(View.VISIBLE);
        }
        // R.string.text_downing is used as a format string and receives the count as its single
        // argument.
        tv_downloading_count.setText(String.format(getResources().getString(R.string.text_downing), count));
    }

    /**
     * 刷新下载状态
     *
     * @param isFinished 全部暂停为true，否则为false
     */
    public void setDownloadingStatusIcon(boolean isFinished) {
        // Chooses between the paused icon and the active-download icon; refreshDownloadingText
        // decides which one applies.
        if (isFinished) {
            iv_status.setImageResource(R.drawable.icon_status_download_pause);
        } else {
            iv_status.setImageResource(R.drawable.icon_status_downloading);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the list size, such as the footer row added in findViews,
                // are ignored, as is a tap on an empty list.
                if (downloadTasks != null && downloadTasks.size() != 0 && (position < downloadTasks.size())) {
                    DownloadTask currentTask = downloadTasks.get(position);
                    File file = new File("");
                    // Category 0 is stored as an .mp3 file and every other category as .flac, both
                    // under the task's save path and file name.
                    if (currentTask.getCategory() == 0) {
                        file = FileUtils.getDownloadFile(currentTask.getSavePath() + "/" + currentTask.getFileName() + ".mp3");
                    } else {
                        file = FileUtils.getDownloadFile(currentTask.getSavePath() + "/" + currentTask.getFileName() + ".flac");
                    }

                    // A null file is treated as missing or damaged: the database row and the list
                    // entry are removed and the song is not played.
                    if (file == null) {
                        ToastHelper.getInstance().showShortToast("文件不存在或者已损坏，请重新下载...");

                        //删除数据库文件
                        DBManager.getInstance().deleteDownloadTaskByKey(currentTask.getMusicId());
                        downloadTasks.remove(currentTask);
                        // When this removal empties the list, a broadcast announces that no
                        // downloaded task is left.
                        if (downloadTasks.size() == 0) {
                            Intent intent_deleteFile = new Intent("com.lannero.update.delete.downloaded.task");
                            AppContext.getMyContext().sendBroadcast(intent_deleteFile);
                        }

                        adapter.notifyDataSetChanged();
                        notifyCountChange(downloadTasks.size());
                        return;
                    } else {//文件存在，播放歌曲
                        // The file exists, so the song is played and the player screen opened.
                        playSelectLocalSong(downloadTasks.get(position));
                        UIHelper.startPlayerActivity(getActivity(), "jumpFromOther");
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        //更多(批量删除）
        ll_more_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters multi-choice mode: the shuffle and more bars are swapped for the
                // select-all and delete bars, and both the per-task flags and tasksToDelect start
                // empty.
                ll_random_play.setVisibility(View.GONE);
                ll_more_option.setVisibility(View.GONE);
                ll_downloaded_select_cancel.setVisibility(View.VISIBLE);
                ll_downloaded_delete_cancel.setVisibility(View.VISIBLE);

                adapter.setMulChoice(true);
                for (DownloadTask task : downloadTasks) {
                    task.setIstodelete(false);
                }
                cb_downloaded_select_cancel.setChecked(false);
                tv_downloaded_select_cancel.setText("全选");
                // Delete starts greyed out and not clickable because nothing is selected yet.
                iv_downloaded_delete.setImageResource(R.drawable.delete_no);
                iv_downloaded_delete.setClickable(false);
                adapter.notifyDataSetChanged();
                tasksToDelect.clear();
            }
        });

        //取消多选
        tv_downloaded_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves multi-choice mode and drops the whole selection, so reopening it starts
                // from nothing.
                ll_random_play.setVisibility(View.VISIBLE);
                ll_more_option.setVisibility(View.VISIBLE);
                ll_downloaded_select_cancel.setVisibility(View.GONE);
                ll_downloaded_delete_cancel.setVisibility(View.GONE);

                adapter.setMulChoice(false);
                for (DownloadTask task : downloadTasks) {
                    task.setIstodelete(false);
                }
                adapter.notifyDataSetChanged();
                tasksToDelect.clear();
            }
        });

        //随机播放
        ll_random_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards shuffle against an empty list, where getRandomPos would call nextInt(0)
                // and throw IllegalArgumentException.
                if (downloadTasks == null || downloadTasks.size() <= 0 ) return;
                randomPlayLocalSong(downloadTasks);
                UIHelper.startPlayerActivity(getActivity(), "jumpFromOther");
                adapter.notifyDataSetChanged();
            }
        });

        //删除
        iv_downloaded_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each selected task the database record is removed first and then the file
                // through DownloadTaskManager, and the task is taken out of the visible list.
                if (tasksToDelect.size() != 0) {
                    for (DownloadTask task : tasksToDelect) {
                        //先删数据库记录再删除文件
                        DBManager.getInstance().deleteDownloadTaskByKey(task.getMusicId());
                        DownloadTaskManager.getInstance().deleteDownloadTaskFile(task);
                        if (downloadTasks.contains(task)) downloadTasks.remove(task);
                    }
                }
                tasksToDelect.clear();
                // The adapter stays in multi-choice mode after deleting; only the selection is
                // cleared.
                adapter.setMulChoice(true);
                adapter.notifyDataSetChanged();
                notifyCountChange(downloadTasks.size());

                //通知活动更新
                BroadcastHelper.sendBroadcast("com.lannero.update.last_downloading_task");
                // Message 0 is handled later on the handler's thread. tasksToDelect has just been
                // cleared, so unless new ticks arrive first, the delete button ends up greyed out.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        });

        //全选框
        cb_downloaded_select_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                // isChecked already reflects the new state after the click, so checked means
                // select all (message 1) and unchecked means clear all (message 2).
                if (cb_downloaded_select_cancel.isChecked()) {//未选中-->选中
                    message.what = 1;
                } else {
                    message.what = 2;
                }

                handler.sendMessage(message);//全选后提交handler
            }
        });

        //正在下载跳转
        cl_to_downloading.setOnClickListener((view) -> UIHelper.startDownloadingActivity(getActivity()));
    }

    /**
     * Message codes: 0 follows a batch delete, 1 selects every song, and 2 clears the selection.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://删除文件后
                    // After everything is deleted the no-finished-songs broadcast goes out again
                    // and the button state is left unchanged.
                    if (downloadTasks.size() == 0) {//全部删除后，没有下载完成
                        BroadcastHelper.sendBroadcast("com.lannero.update.last_downloading_task");
                        return;
                    }

                    if (tasksToDelect.size() == 0) {
                        iv_downloaded_delete.setImageResource(R.drawable.delete_no);
                        iv_downloaded_delete.setClickable(false);
                    } else {//删除键有颜色
                        iv_downloaded_delete.setImageResource(R.drawable.delete);
                        iv_downloaded_delete.setClickable(true);
                    }
                    break;

                case 1://点击全选
                    tv_downloaded_select_cancel.setText("取消全选");
                    adapter.setMulChoice(true);
                    // Every song is flagged for deletion and added to the selection, skipping any
                    // that are already in it, so each appears once.
                    for (DownloadTask task : downloadTasks) {
                        task.setIstodelete(true);
                        if (!tasksToDelect.contains(task)) {
                            tasksToDelect.add(task);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Selecting all of an empty list leaves the selection empty, so the button is
                    // greyed out.
                    if (tasksToDelect.size() != 0) {//删除键有颜色
                        iv_downloaded_delete.setImageResource(R.drawable.delete);
                        iv_downloaded_delete.setClickable(true);
                    } else {//删除键无颜色
                        iv_downloaded_delete.setImageResource(R.drawable.delete_no);
                        iv_downloaded_delete.setClickable(false);
                    }
                    break;

                case 2://点击取消全选
                    tv_downloaded_select_cancel.setText("全选");
                    adapter.setMulChoice(true);
                    // Only tasks in the current list are unflagged and removed; the delete button
                    // then follows whatever remains selected.
                    for (DownloadTask task : downloadTasks) {
                        task.setIstodelete(false);
                        if (tasksToDelect.contains(task)) {
                            tasksToDelect.remove(task);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (tasksToDelect.size() != 0) {//删除键有颜色
                        iv_downloaded_delete.setImageResource(R.drawable.delete);
                        iv_downloaded_delete.setClickable(true);
                    } else {//删除键无颜色
                        iv_downloaded_delete.setImageResource(R.drawable.delete_no);
                        iv_downloaded_delete.setClickable(false);
                    }

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Returns an index in the range 0 to size - 1. The caller must pass a non-empty list, because
     * nextInt(0) throws.
     */
    public int getRandomPos(List<DownloadTask> tasks) {
        int size = tasks.size();
        Random rd = new Random();
        int randomIndex = rd.nextInt(size);
        // nextInt(size) already returns 0 to size-1, so randomIndex % (size + 1) is randomIndex itself and never
        // equals size; the result is randomIndex. For size 5 the result is one of 0 to 4.
        return randomIndex % (size + 1) == size ? randomIndex % (size + 1) - 1 : randomIndex % (size + 1);
    }

    /**
     * Converts an h:m:s total time to seconds, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723.
     */
    public long getDuration(DownloadTask downloadTask) {//把 时:分:秒 转化成秒
        String[] times = downloadTask.getTotalTime().split(":");

        // Any split result that is not exactly three parts gives 0, so "03:25" and "" both return
        // 0. A non-numeric part makes Integer.valueOf throw NumberFormatException, and a null
        // total time throws NullPointerException.
        if (times.length == 0)
            return 0;
        if (times.length != 3) return 0;

        return Integer.valueOf(times[0]) * 3600 + Integer.valueOf(times[1]) * 60 + Integer.valueOf(times[2]);//秒
    }

    public void randomPlayLocalSong(List<DownloadTask> tasks) {//随机播放
        // Delegates to playSelectLocalSong, so the shuffle still loads the whole list in its
        // on-screen order and only the starting song is random.
        playSelectLocalSong(tasks.get(getRandomPos(tasks)));
    }

    /**
     * 播放选中的歌曲
     */
    public void playSelectLocalSong(DownloadTask currentTask) {
        RMusic currentRMusic = new RMusic(currentTask);
        // Static MusicService fields are set before playback starts: the type is "single", the
        // album id fills typeid and detailaurl, and musicid is the tapped song.
        MusicService.type = "single";
        MusicService.typeid = String.valueOf(currentRMusic.getAlbumid());
        MusicService.detailaurl = String.valueOf(currentRMusic.getAlbumid());
        MusicService.musicid = String.valueOf(currentRMusic.getId());

        // The playlist is built from every downloaded song in the current list order, not just the
        // tapped one, so playback can move on to the other downloads.
        List<AbstractMusic> list = new ArrayList<>();
        for (DownloadTask downloadTask : downloadTasks) {
            RMusic rMusic = new RMusic(downloadTask);
            list.add(rMusic);
        }

        // If nothing is playing or a different song is playing, the new playlist is loaded at this
        // song and playback starts from the stopped state; tapping the song that is already
        // playing calls togglePlayService instead.
        if (PlayListManager.getInstance().getPlayingMusic() == null || currentTask.getMusicId().longValue() != PlayListManager.getInstance().getPlayingMusicId()) {
            OnlinePlayer.getInstance().setPlaylist(list, currentRMusic.getId());
            OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
            OnlinePlayer.getInstance().startPlayService();
        } else {
            OnlinePlayer.getInstance().togglePlayService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect what this fragment
     * and its adapter show.
     */
    public List<DownloadTask> getDownloadTask() {
        return downloadTasks;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registerReceiver call in onCreateView. The selection is also dropped, while
        // downloadTasks is kept until the next onResume reload.
        getActivity().unregisterReceiver(myBroadcastReceiver);//注销广播
        tasksToDelect.clear();//清除选中的数据
    }

    /**
     * Activity 活动与 Fragment 片段交互
     */
    public interface OnDownloadedMusicCountChangeListener {
        public void onDownloadMusicCountChange(int count);
    }


    /**
     * 刷新下载数量和下载状态
     */
    private void refreshDownloadingText() {
        unfinishDownloadTasks.clear();
        // Unfinished tasks are read from the database on each call, and their number drives the
        // downloading entry and its label.
        unfinishDownloadTasks.addAll(DBManager.getInstance().getAllUnFinishDownloadTasks());
        setDownloadingCountText(unfinishDownloadTasks.size());
        for (DownloadTask downloadTask : unfinishDownloadTasks) {
            // One task in any state other than PAUSE is enough to show the active icon; the early
            // return skips the paused icon.
            if (downloadTask.getDownloadState() != DownloadState.PAUSE.ordinal()) {
                setDownloadingStatusIcon(false);
                return;
            }
        }
        // Reached when every unfinished task is paused or none exist, so an empty list also gets
        // the paused icon, though the entry is then hidden.
        setDownloadingStatusIcon(true);
    }

}
