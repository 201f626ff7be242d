/*
 * Keeps the app-wide record of running downloads and their listeners, and stores download tasks
 * through DBManager. A task enters through startDownload or continueDownload. These check the save
 * path, file name and URL, write the task to the database when it differs from the stored row, and
 * hand it to a new DownloadOperator kept in mDownloadMap. Pause, cancel and delete later find that
 * operator by the same task key. The category stored on a task picks the file extension: .mp3 for
 * 0 and .flac for 1 and 2.
 */
package com.lannero.music.download.core;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.URLUtil;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.QueryTask;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.download.listener.DownloadListener;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.playassistant.YunOssInfo;
import com.lannero.music.playassistant.YunOssInfoUtil;
import com.lannero.music.ui.activity.NetworkWarningActivity;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.SignaturGenUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Call;

public class DownloadTaskManager {
    private static final String TAG = "DownloadListPopupWindow";
    public static final String DEFAULT_SAVE_PATH;
    private static DownloadTaskManager sMe;
    private static int mMaxTask;
    /**
     * Operators keyed by task; being in this map is what startDownload and existRunningTask treat
     * as running. Lookups depend on DownloadTask's equals and hashCode.
     */
    private HashMap<DownloadTask, DownloadOperator> mDownloadMap;
    /**
     * Each task has its own listener set. CopyOnWriteArraySet lets a set be iterated while
     * listeners are added or removed, without a ConcurrentModificationException.
     */
    private HashMap<DownloadTask, CopyOnWriteArraySet<DownloadListener>> mDownloadListenerMap;
    private DBManager mDbManager;

    static {
        // This folder under external storage is used whenever a task arrives without a save path.
        DEFAULT_SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/download/HiFiMusic/";
        // Zero disables the task limit in startDownload, because that check requires a positive
        // value.
        mMaxTask = 0;
    }

    private DownloadTaskManager() {
        this.mDownloadMap = new HashMap<DownloadTask, DownloadOperator>();
        this.mDownloadListenerMap = new HashMap<DownloadTask, CopyOnWriteArraySet<DownloadListener>>();
        this.mDbManager = DBManager.getInstance();
    }

    /**
     * Lazy creation is synchronized so that concurrent first callers share one instance.
     */
    public static synchronized DownloadTaskManager getInstance() {
        if (sMe == null) {
            sMe = new DownloadTaskManager();
        }
        return sMe;
    }

    public void startDownload(final DownloadTask downloadTask) {
        // A task already in the map counts as running, so a second start for it is ignored.
        if (this.mDownloadMap.containsKey(downloadTask)) {
            Log.i("DownloadListPopupWindow", "task existed");
            return;
        }
        // On mobile data, with downloading over it not allowed, the download waits for the same
        // warning screen MusicService starts for playing; confirming there starts it again.
        if (HttpHelper.getNetWorkType(AppContext.getMyContext()) == 4 && !SettingFragment.isAllowMobileDownload(AppContext.getMyContext())) {
            Intent in = new Intent(AppContext.getMyContext(), NetworkWarningActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("downloadTask", downloadTask);
            AppContext.getMyContext().startActivity(in);
            return;
        }
        // With mMaxTask 3 and three tasks running, a size of 3 is not above 3, so a fourth task is
        // accepted. A new one is refused only once four are in the map.
        if (DownloadTaskManager.mMaxTask > 0 && this.mDownloadMap.size() > DownloadTaskManager.mMaxTask) {
            ToastHelper.getInstance().showShortToast("下载频繁，请稍候...");
            Log.i("DownloadListPopupWindow", "trial version can only add " + DownloadTaskManager.mMaxTask + " download task, please buy  a lincense");
            return;
        }
        // A blank save path falls back to the default folder. A blank file name or a non-http URL
        // throws before the listener set, state or database are touched.
        if (downloadTask.getSavePath() == null || downloadTask.getSavePath().trim().length() == 0) {
            Log.i("DownloadListPopupWindow", "保存文件到默认文件夹");
            downloadTask.setSavePath(DownloadTaskManager.DEFAULT_SAVE_PATH);
        }
        if (downloadTask.getFileName() == null || downloadTask.getFileName().trim().length() == 0) {
            Log.i("DownloadListPopupWindow", "file name is invalid. file name : " + downloadTask.getFileName());
            throw new IllegalArgumentException("file name is invalid");
        }
        if (downloadTask.getDownloadUrl() == null || !URLUtil.isHttpUrl(downloadTask.getDownloadUrl())) {
            Log.i("DownloadListPopupWindow", "invalid http url: " + downloadTask.getDownloadUrl());
            throw new IllegalArgumentException("invalid http url");
        }
        // Ensuring a stored set means getListeners returns this set rather than a throwaway empty
        // one.
        if (this.mDownloadListenerMap.get(downloadTask) == null) {
            CopyOnWriteArraySet<DownloadListener> set = new CopyOnWriteArraySet<DownloadListener>();
            this.mDownloadListenerMap.put(downloadTask, set);
        }
        downloadTask.setDownloadState(DownloadState.INITIALIZE.ordinal());
        Log.i("DownloadListPopupWindow", "berfor insert task: " + downloadTask.toString());
        // The stored row for the music id is compared with equals. The task is inserted only when
        // that row differs or is absent, since equals on null is false.
        if (!downloadTask.equals(this.queryDownLoadedTaskById(downloadTask.getMusicId()))) {
            Log.i("DownloadListPopupWindow", "insert task: " + downloadTask.toString());
            this.insertDownloadTask(downloadTask);
        }
        // The operator is put into the map before it starts, so existRunningTask and
        // cancelledDownloadTask can find it from the beginning.
        final DownloadOperator downLoadOperator = new DownloadOperator(this, downloadTask);
        this.mDownloadMap.put(downloadTask, downLoadOperator);
        downLoadOperator.startDownload();
    }

    public void pauseDownload(final DownloadTask downloadTask) {
        if (this.mDownloadMap.containsKey(downloadTask)) {
            this.mDownloadMap.get(downloadTask).pauseDownload();
        }
    }

    public void continueDownload(final DownloadTask downloadTask) {
        String accountno = DataManager.getInstance().getAccountno();
        // A category 1 task can be resumed only under the account it was stored with. Posting the
        // toast to the main looper lets callers on other threads show it.
        if (downloadTask.getCategory().intValue() == 1 && !accountno.equals(downloadTask.getAccountno())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.getInstance().showToastNotRepeat("你没有权限下载该歌曲");
                }
            });
            return;
        }
        if (downloadTask.getSavePath() == null || downloadTask.getSavePath().trim().length() == 0) {
            Log.i("DownloadListPopupWindow", "file path is invalid. file path : " + downloadTask.getSavePath() + ", use default file path : " + DownloadTaskManager.DEFAULT_SAVE_PATH);
            downloadTask.setSavePath(DownloadTaskManager.DEFAULT_SAVE_PATH);
        }
        if (downloadTask.getFileName() == null || downloadTask.getFileName().trim().length() == 0) {
            Log.i("DownloadListPopupWindow", "file name is invalid. file name : " + downloadTask.getFileName());
            throw new IllegalArgumentException("file name is invalid");
        }
        if (downloadTask.getDownloadUrl() == null || !URLUtil.isHttpUrl(downloadTask.getDownloadUrl())) {
            Log.w("DownloadListPopupWindow", "invalid http url: " + downloadTask.getDownloadUrl());
            throw new IllegalArgumentException("invalid http url");
        }
        if (this.mDownloadListenerMap.get(downloadTask) == null) {
            CopyOnWriteArraySet<DownloadListener> set = new CopyOnWriteArraySet<DownloadListener>();
            this.mDownloadListenerMap.put(downloadTask, set);
        }
        downloadTask.setDownloadState(DownloadState.INITIALIZE.ordinal());
        if (!downloadTask.equals(this.queryDownLoadedTaskById(downloadTask.getMusicId()))) {
            this.insertDownloadTask(downloadTask);
        }
        // Unlike startDownload, an existing operator does not stop this call; it is dropped and
        // replaced by a fresh one. No mobile data check or task limit applies here.
        if (this.mDownloadMap.containsKey(downloadTask)) {
            this.mDownloadMap.remove(downloadTask);
        }
        final DownloadOperator downLoadOperator = new DownloadOperator(this, downloadTask);
        this.mDownloadMap.put(downloadTask, downLoadOperator);
        downLoadOperator.startDownload();

    }

    @Deprecated
    public void stopDownload(final DownloadTask downloadTask) {
        // The task must be in the map, because the operator is fetched without a null check.
        this.mDownloadMap.get(downloadTask).stopDownload();
        this.mDownloadMap.remove(downloadTask);
    }

    public List<DownloadTask> getAllDownloadTask() {
        return this.mDbManager.getAllDownloadTasks() ;
    }

    public List<DownloadTask> getDownloadingTask() {
        return this.mDbManager.getAllUnFinishDownloadTasks() ;
    }

    public List<DownloadTask> getFinishedDownloadTask() {
        return this.mDbManager.getAllFinishedDownloadTasks() ;
    }

    public void insertDownloadTask(final DownloadTask downloadTask) {
        this.mDbManager.insert(downloadTask);
    }

    public void updateDownloadTask(final DownloadTask downloadTask) {
        this.mDbManager.updateDownloadTask(downloadTask);
    }

    public void deleteDownloadTask(final DownloadTask downloadTask) {
        // Only unfinished tasks tell their listeners to stop and have their set cleared. The
        // operator is removed from the map here but not cancelled.
        if (downloadTask.getDownloadState() != DownloadState.FINISH.ordinal()) {
            final Iterator<DownloadListener> iterator = this.getListeners(downloadTask).iterator();
            while (iterator.hasNext()) {
                iterator.next().onDownloadStop();
            }
            this.getListeners(downloadTask).clear();
        }

        this.mDownloadMap.remove(downloadTask);
        this.mDownloadListenerMap.remove(downloadTask);
        this.mDbManager.deleteDownloadTaskByKey(downloadTask.getMusicId());
    }

    /**
     * The path joins the save path and file name with a slash. A category other than 0, 1 or 2
     * deletes nothing.
     */
    public void deleteDownloadTaskFile(final DownloadTask downloadTask) {
        if (downloadTask.getCategory() == 1) {
            deleteFile(downloadTask.getSavePath() + "/" + downloadTask.getFileName() + ".flac");
        } else if (downloadTask.getCategory() == 0) {
            deleteFile(downloadTask.getSavePath() + "/" + downloadTask.getFileName() + ".mp3");
        } else if (downloadTask.getCategory() == 2) {
            deleteFile(downloadTask.getSavePath() + "/" + downloadTask.getFileName() + ".flac");
        }
    }

    DownloadTask queryDownloadTask(final String downloadUrl) {
        return this.mDbManager.getDownloadTaskByKey(downloadUrl) ;
    }

    public DownloadTask queryDownLoadedTaskById(final long musicId) {
        return this.mDbManager.getDownloadTaskByMusicId(musicId) ;
    }

    public List<DownloadTask> queryDownloadTaskForPlay() {
        return this.mDbManager.getAllFinishedDownloadTasks() ;
    }

    public boolean existRunningTask(final DownloadTask downloadTask) {
        return this.mDownloadMap.containsKey(downloadTask) ;
    }

    /**
     * When no set is registered, a new empty one is returned. Adding to or clearing that returned
     * set does not change the registered listeners.
     */
    public CopyOnWriteArraySet<DownloadListener> getListeners(final DownloadTask downloadTask) {
        if (this.mDownloadListenerMap.get(downloadTask) != null) {
            return this.mDownloadListenerMap.get(downloadTask) ;
        }
        return new CopyOnWriteArraySet<DownloadListener>() ;
    }

    public void registerListener(final DownloadTask downloadTask, final DownloadListener downloadListener) {
        if (this.mDownloadListenerMap.get(downloadTask) != null) {
            // Adding a listener that the set already holds leaves the set unchanged.
            this.mDownloadListenerMap.get(downloadTask).add(downloadListener) ;
            Log.d("DownloadListPopupWindow", downloadTask.getFileName() + " addListener ");
        } else {
            final CopyOnWriteArraySet<DownloadListener> set = new CopyOnWriteArraySet<DownloadListener>();
            this.mDownloadListenerMap.put(downloadTask, set);
            this.mDownloadListenerMap.get(downloadTask).add(downloadListener) ;
        }
    }

    public void removeListener(final DownloadTask downloadTask) {
        this.mDownloadListenerMap.remove(downloadTask) ;
    }

    /**
     * This returns false both when the file is missing and when deletion fails.
     */
    public static boolean deleteFile(final String s) {
        final File file = new File(s);
        return file.exists() && file.delete();
    }

    public boolean isUrlDownloaded(final String downloadUrl) {
        final DownloadTask downloadTaskByKey = this.mDbManager.getDownloadTaskByKey(downloadUrl);
        // A URL counts as downloaded only if its stored row is in FINISH state and its file still
        // exists. Categories 1 and 2 look for .flac; any other value, including a null category,
        // looks for .mp3.
        return downloadTaskByKey != null && downloadTaskByKey.getDownloadState() == DownloadState.FINISH.ordinal() && new File(downloadTaskByKey.getSavePath() + "/" + downloadTaskByKey.getFileName() + (Integer.valueOf(1).equals(downloadTaskByKey.getCategory()) || Integer.valueOf(2).equals(downloadTaskByKey.getCategory()) ? ".flac" : ".mp3")).exists();
    }

    public boolean isUrlDownloadexist(final String downloadUrl) {
        // Unlike isUrlDownloaded, any stored row counts here, whatever its state and whether or
        // not the file exists.
        return this.mDbManager.getDownloadTaskByKey(downloadUrl) != null;
    }

    public boolean isMusicIdDownloadExist(final long musicId) {
        return this.mDbManager.getDownloadTaskByMusicId(musicId) != null;
    }

    public DownloadOperator getDownloadOperator(final DownloadTask downloadTask) {
        return this.mDownloadMap.get(downloadTask) ;
    }

    public void cancelledDownloadTask(final DownloadTask downloadTask) {
        // This does nothing when no operator runs for the task. The map entry stays, so callers
        // remove it themselves, as DownloadService does after cancelling.
        if (this.mDownloadMap.get(downloadTask) != null) {
            this.mDownloadMap.get(downloadTask).cancelledDownload();
        }
    }

    public void removeDownloadOperator(final DownloadTask downloadTask) {
        if (this.mDownloadMap.containsKey(downloadTask)) {
            this.mDownloadMap.remove(downloadTask);
        }
    }

    /**
     * This returns the live map rather than a copy, so callers' remove calls change the manager's
     * running set directly.
     */
    public HashMap<DownloadTask, DownloadOperator> getmDownloadMap() {
        return this.mDownloadMap ;
    }

    /**
     * Builds a signed GET on the track's own download URL. It sends the account number as both
     * account and api key, protocol 1.1, the terminal type, the current time, type 20 and version
     * new. The reply is then parsed into a YunOssInfo.
     */
    public YunOssInfo refreshYunOssInfo(final MusicDetail musicDetail) {
        final String downloadUrl = musicDetail.getDownloadUrl();
        final String accountno = DataManager.getInstance().getAccountno();
        final String andSetDeviceKey = SignaturGenUtil.getAndSetDeviceKey(accountno);
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("accountNo", accountno);
        hashMap.put("apikey", accountno);
        hashMap.put("protocolver", 1.1);
        hashMap.put("terminaltype", Config.TERMINAL_TYPE);
        hashMap.put("timestamp", System.currentTimeMillis());
        hashMap.put("type", 20);
        hashMap.put("version", "new");
        return YunOssInfoUtil.getYunOssInfo(HttpHelper.getRequestResutlByGetDownload(SignaturGenUtil.createurl(downloadUrl, (Map<String, Object>) hashMap, andSetDeviceKey))) ;
    }

    /**
     * These are written by the callbacks in processDetailMusic and read by its background task.
     */
    private MusicDetail musicDetail;
    private YunOssInfo yunOssInfo;


    private void processDetailMusic(final DownloadTask downloadTask) {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(String.valueOf(downloadTask.getMusicId())), "processDetailMusic", new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
            @Override
            public void onError(final Call call, final Exception ex, final int n) {
                // On error only a toast is shown, so the stored detail and storage info keep their
                // earlier values.
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
            }

            @Override
            public void onResponse(final Call call, final MusicDetail musicDetail) {
                DownloadTaskManager.this.musicDetail = musicDetail;
                // The storage info request runs on QueryTask.executorService rather than inside
                // the response callback.
                QueryTask.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        DownloadTaskManager.this.yunOssInfo = DownloadTaskManager.this.refreshYunOssInfo(DownloadTaskManager.this.musicDetail);
                    }
                });
            }
        });
    }

    private int getResponseCode(DownloadTask downloadTask) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(downloadTask.getDownloadUrl()).openConnection();
            int code = httpURLConnection.getResponseCode();
            // Any non-200 status, a malformed URL or an I/O failure all yield 0, so callers only
            // need to test for 200. The connection is opened on the calling thread.
            if (code == HttpURLConnection.HTTP_OK) {
                return HttpURLConnection.HTTP_OK;
            } else {
                return 0;
            }
        } catch (MalformedURLException ex2) {
            ex2.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public void cancelAllDownloadTask() {
        Iterator<DownloadOperator> iterator = this.mDownloadMap.values().iterator();
        while (iterator.hasNext()) {
            DownloadOperator downloadOperator = iterator.next();
            // Operators that are already cancelled are skipped. Cancelling leaves the map entries
            // in place, so existRunningTask still reports these tasks.
            if (!downloadOperator.isCancelled()) {
                downloadOperator.cancel(false);
            }
        }
    }
}
