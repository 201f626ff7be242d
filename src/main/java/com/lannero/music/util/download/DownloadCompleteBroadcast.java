/*
 * Receives the system's download-complete broadcast and looks up the finished download by its id
 * in DownloadManager. When a local URI is recorded, it hands that URI to
 * DownloadManagerUtils.openApk, then stops DownloadService, whose onDestroy unregisters this
 * receiver.
 */
package com.lannero.music.util.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * downloadManage下载完成的广播
 */
public class DownloadCompleteBroadcast extends BroadcastReceiver {

    public static String TAG = DownloadCompleteBroadcast.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // DownloadManager puts the id that enqueue returned into this extra; -1 is the
            // fallback when the extra is absent.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            /**
             * DownloadManager（下载相关）
             * ACTION_DOWNLOAD_COMPLETE(下载完成的广播)
             */
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            Cursor c = dm.query(query);
            if (c.moveToFirst()) {
                String downloadedPackageUriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // A null local URI skips opening the file, but the service is still stopped below.
                if (downloadedPackageUriString != null) {
                    DownloadManagerUtils.openApk(context, downloadedPackageUriString);
                }
            }
            c.close();
            context.getApplicationContext().stopService(new Intent(context, DownloadService.class));
        }
    }
}
