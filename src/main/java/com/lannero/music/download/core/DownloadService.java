/*
 * Downloads a list of music ids one after another for a bound client. DownloadBinder.startDownload
 * stores the list and resets the index, then startNext walks it. Each id goes through a music
 * detail request, an order request and an album detail request, and finally hands a DownloadTask
 * to the shared DownloadTaskManager. Each error, null or refusal callback in that chain calls
 * startNext, so a failing id moves the walk on instead of ending it. The manager reference is set
 * only in onStartCommand, so the service must have been started, not just bound, before a chain
 * reaches its download step.
 */
package com.lannero.music.download.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.streammealinfo.Resultcode;
import com.lannero.music.db.DownloadAlbum;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.listener.DownloadNotificationListener;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.SignaturGenUtil;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();
    private DownloadBinder mBinder = new DownloadBinder();
    /**
     * These hold the ids being walked and the position of the id in flight; each startDownload
     * call replaces both.
     */
    private List<Long> mMusicIds;
    private int mIndex;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: ");
        // DownloadTaskManager is a singleton, so repeated start commands assign the same manager
        // again.
        dtm = DownloadTaskManager.getInstance();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind: ");
        return mBinder;
    }

    public class DownloadBinder extends Binder {

        public void startDownload(List<Long> musicIds) {
            mMusicIds = musicIds;
            // Starting at -1 lets the pre-increment in startNext land on index 0. With three ids
            // it requests indices 0, 1 and 2, then stops when the index reaches 3.
            mIndex = -1;
            startNext();
        }
    }

    private DownloadTaskManager dtm;
    private void startNext() {
        // The index is advanced before the bound check, so each call uses up one id. Once the
        // index passes the end, nothing is requested and the walk ends without any callback.
        if (++mIndex < mMusicIds.size() && mIndex >= 0) {
                getMusicDetail(mMusicIds.get(mIndex));
        }
    }

    private void getMusicDetail(long id) {
        // The request tag includes the id, so detail lookups for different ids carry distinct
        // tags.
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(String.valueOf(id)), "getMusicDetail" + id, new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
            @Override
            public void onError(Call call, Exception e, int i) {
                startNext();
            }

            @Override
            public void onResponse(Call call, MusicDetail musicDetail) {
                if (musicDetail == null) {
                    startNext();
                    return;
                }
                // The fixed order type 5 and the detail's own id go into the order request. The
                // whole detail is passed on so the later steps need not fetch it again.
                buySingleMusic(5, musicDetail.getId(), musicDetail);
            }
        });
    }
    /**
     * 订购单曲
     *
     * @param order_type 订单类型
     */

    private void buySingleMusic(int order_type, long id, final MusicDetail musicDetail) {
        String accountno = DataManager.getInstance().getAccountno();
        Map<String, Object> commonParams = Config.getCommonParams();
        // The URL is signed with the device key for the current account, and the same account
        // number is sent as username in the body.
        String url = SignaturGenUtil.createurl(Config.ORDER_ALBUM_MUSIC, commonParams, SignaturGenUtil.getAndSetDeviceKey(accountno));
        Map<String, String> params = new ArrayMap<>();
        params.put("ordertype", String.valueOf(order_type));
        params.put("contentid", String.valueOf(id));
        params.put("username", accountno);
        params.put("type", "newDownload");
        Log.e(TAG, "buySingleMusic: " + url);
        OkHttpClientManager.gsonDFPostRequest(url, "buySingleMusic" + id, params, new OkHttpClientManager.GsonResultCallback<Resultcode>() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastHelper.getInstance().showShortToast("请求数据发生" + i + "错误");
                startNext();

            }

            @Override
            public void onResponse(Call call, Resultcode resultcode) {
                if (resultcode != null) {
                    // An accepted order downloads with category 1 for 16-bit tracks and 2
                    // otherwise. DownloadTaskManager uses these numbers for the file extension and
                    // for the replacement rule below.
                    if (resultcode.canDownload()) {
                        download(musicDetail, musicDetail.is16bit() ? 1 : 2);
                    } else {
                        // Codes 15, 11 and 10 each get their own toast and other codes get none
                        // here. Every refusal still advances the walk and shows the server's
                        // result text.
                        switch (resultcode.getRealCode()) {
                            case 15:
                                ToastHelper.getInstance().showShortToast("绑定用户无效");
                                break;
                            case 11:
                                ToastHelper.getInstance().showShortToast("没有权限或者过期");
                                break;
                            case 10:
                                ToastHelper.getInstance().showShortToast("不是在售的商品");
                                break;
                        }
                        startNext();
                        ToastHelper.getInstance().showToastNotRepeat(resultcode.getRealResult());
                    }
                } else {
                    startNext();
                }
            }
        });
    }

    private void download(MusicDetail musicDetail, int category) {
           getAlbumDetailAndDownload(musicDetail, category);
    }
    private void getAlbumDetailAndDownload(final MusicDetail musicDetail, final int category) {
        String uri = HttpHelper.getAlbumDetailUri(musicDetail.getAlbumid());
        Log.e(TAG, "loadData:  getAlbumDetailUri " + uri);
        // Appending the current time keeps the tag distinct even when two tracks of the same album
        // are fetched.
        OkHttpClientManager.gsonDFGetRequest(uri, "getAlbumDetailRequest" + musicDetail.getAlbumid() + System.currentTimeMillis(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int i) {
                startNext();
            }

            @Override
            public void onResponse(Call call, AlbumDetail albumDetail) {
                if (albumDetail == null) {
                    startNext();
                    return;
                }
                download(musicDetail, category, albumDetail);
            }
        });
    }

    private void download(MusicDetail musicDetail, int category, AlbumDetail albumDetail) {


        DownloadAlbum album = new DownloadAlbum(albumDetail);
        DownloadTask task = new DownloadTask(musicDetail, category, album);

        // The stored task for the same music id decides whether an earlier download has to be
        // replaced.
        DownloadTask downloadTaskByMusicId = DBManager.getInstance().getDownloadTaskByMusicId(task.getMusicId());

        // an existing category 0 task of the same music is replaced by the new one
        switch (category) {
            case 1:
                if (downloadTaskByMusicId != null && downloadTaskByMusicId.getCategory() == 0) {
                    // The database row is updated to the new task first. Then any running operator
                    // of the old task is cancelled and dropped, and its file is deleted. The old
                    // task, not the new one, is the map key and supplies the file path; for
                    // category 0 that path ends in .mp3.
                    DBManager.getInstance().updateDownloadTask(task);
                    if (dtm.getmDownloadMap().containsKey(downloadTaskByMusicId)) {
                        dtm.cancelledDownloadTask(downloadTaskByMusicId);
                        dtm.getmDownloadMap().remove(downloadTaskByMusicId);
                    }
                    dtm.deleteDownloadTaskFile(downloadTaskByMusicId);
                }
                break;
            case 2:
                if (downloadTaskByMusicId != null && downloadTaskByMusicId.getCategory() == 0) {
                    // This applies the same replacement as category 1.
                    DBManager.getInstance().updateDownloadTask(task);
                    if (dtm.getmDownloadMap().containsKey(downloadTaskByMusicId)) {
                        dtm.cancelledDownloadTask(downloadTaskByMusicId);
                        dtm.getmDownloadMap().remove(downloadTaskByMusicId);
                    }
                    dtm.deleteDownloadTaskFile(downloadTaskByMusicId);
                }
                break;
        }
        // Two listener objects are made: the first only posts the initial notification, and the
        // second is kept among the task's listeners in the manager.
        DownloadNotificationListener downloadNotificationListener = new DownloadNotificationListener(AppContext.getMyContext(), task);
        downloadNotificationListener.sendNotification();
        dtm.registerListener(task, new DownloadNotificationListener(AppContext.getMyContext(), task));
        dtm.startDownload(task);
        BroadcastHelper.sendBroadcast("com.lannero.update.downloading.count");
        // The next id is requested once dtm.startDownload returns.
        startNext();
    }
}
