/*
 * A started service that either installs an APK already downloaded from the given URL or enqueues
 * a new download and registers the completion receiver. The intent carries the URL, title and
 * description under the three key constants. Once a download is enqueued, downloadId stays
 * non-zero, so later start requests only show a message. DownloadCompleteBroadcast stops the
 * service when a download finishes, and onDestroy then unregisters the receiver.
 */
package com.lannero.music.util.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannero.music.helper.ToastHelper;

public class DownloadService extends Service {
    private long downloadId = 0;
    public static final String ACTION_DOWNLOAD_URL = "file_url";
    public static final String ACTION_DOWNLOAD_TITLE = "title";
    public static final String ACTION_DOWNLOAD_DESCRIPTION = "descripition";
    private DownloadCompleteBroadcast mBroadcast;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after killing it; there is
        // nothing to download then.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String title = intent.getStringExtra(ACTION_DOWNLOAD_TITLE);
        String des = intent.getStringExtra(ACTION_DOWNLOAD_DESCRIPTION);
        String fileName = DownloadManagerUtils.getNameFromUrl(intent.getStringExtra(ACTION_DOWNLOAD_URL));
        // Zero means this instance has not enqueued anything yet.
        if (downloadId == 0) {
            String downUrl = intent.getStringExtra(ACTION_DOWNLOAD_URL);
            String path = DownloadManagerUtils.findDownloadedPath(this, downUrl);
            if (!TextUtils.isEmpty(path)) {

                DownloadManagerUtils.openApk(DownloadService.this, path);

            } else {

                ToastHelper.getInstance().showLongToast("下载中，请稍候");
                downloadId = DownloadManagerUtils.downloadFile(this,
                        TextUtils.isEmpty(title) ? "下载" : title,
                        TextUtils.isEmpty(des) ? "下载中，请稍候" : des,
                        downUrl,
                        fileName);
                mBroadcast = new DownloadCompleteBroadcast();
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // The receiver is registered on the application context so that onDestroy can
                // unregister it from the same context.
                getApplicationContext().registerReceiver(mBroadcast, filter);
            }
        } else {
            ToastHelper.getInstance().showLongToast("正在下载，请稍候");
        }
        // The default result lets the system restart the service, which is why a null intent is
        // handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mBroadcast != null) {
            getApplicationContext().unregisterReceiver(mBroadcast);
        }
        super.onDestroy();
    }
}
