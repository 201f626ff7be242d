/*
 * Shows and updates one custom-layout notification for a music download, driven by the
 * DownloadListener callbacks. The constructor builds it through initNotifiction, which also stores
 * the RemoteViews in contentView. Each callback edits those views, or the notification's own
 * contentView, and reposts under mId, so the shown notification is replaced rather than
 * duplicated. Progress reposts are throttled through mProgress, and fail and stop post a final
 * state and then cancel the notification.
 */
package com.lannero.music.download.listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.ui.activity.DownloadMusicActivity;

public class DownloadNotificationListener implements DownloadListener {

    /**
     * Built once in the constructor and changed in place by the callbacks before each repost.
     */
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private Context mContext;

    /**
     * Used as both channel id and channel name on Android O and later, and passed to the builder
     * on every version.
     */
    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "4598";

    /**
     * RGB距离阙值
     */
    private static final double COLOR_THRESHOLD = 180;

    /**
     * Only ever raised, to the percentage last posted, so a drop in progress is never shown.
     */
    private int mProgress = 0;//上次更新的进度
    /**
     * Each instance starts with this same value, so a post from any instance replaces the
     * notification under this id.
     */
    private int mId = 9885;//通知栏ID

    /*
     * 通知栏布局
     */
    private RemoteViews contentView;


    public DownloadNotificationListener(Context mContext, DownloadTask task) {
        super();
        this.mContext = mContext;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Runs after mNotificationManager is assigned, because initNotifiction uses it to create
        // the channel.
        mNotification = initNotifiction(task.getMusicName());
    }

    public void sendNotification() {
        mNotificationManager.notify(mId, mNotification);
    }

    @Override
    public void onDownloadFail() {
        // Sets the failure text and an indeterminate bar, posts it, then removes the notification
        // with this id at once.
        contentView.setTextViewText(R.id.notify_state, "下载失败");
        contentView.setProgressBar(R.id.notify_processbar, 100, 0, true);
        mNotificationManager.notify(mId, mNotification);
        mNotificationManager.cancel(mId);
    }

    @Override
    public void onDownloadFinish(String path) {
        // Switches to the system download-done icon and fills the bar. FLAG_AUTO_CANCEL makes a
        // tap dismiss the notification.
        mNotification.icon = android.R.drawable.stat_sys_download_done;
        mNotification.contentView.setTextViewText(R.id.notify_state, "下载完成");
        mNotification.contentView.setProgressBar(R.id.notify_processbar, 100, 100, false);
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.defaults |= Notification.DEFAULT_LIGHTS;

        // With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent matching an earlier one
        // keeps its identity and takes this intent's isDownloaded extra.
        Intent intent = new Intent(AppContext.getMyContext(), DownloadMusicActivity.class);
        intent.putExtra("isDownloaded",true);
        mNotification.contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationManager.notify(mId, mNotification);
    }

    @Override
    public void onDownloadStart() {
        mNotificationManager.notify(mId, mNotification);
    }

    @Override
    public void onDownloadPause() {
        contentView.setTextViewText(R.id.notify_state, "下载暂停");
        contentView.setProgressBar(R.id.notify_processbar, 100, 0, true);
        mNotificationManager.notify(mId, mNotification);
    }

    @Override
    public void onDownloadStop() {
        // Unlike fail and pause, this leaves the progress bar as it was before posting and
        // removing the notification.
        contentView.setTextViewText(R.id.notify_state, "下载停止");
        mNotificationManager.notify(mId, mNotification);
        mNotificationManager.cancel(mId);
    }


    @Override
    public void onDownloadProgress(long downLoadSize,long totalSize,int aveSpeed) {
        // 更新进度
        int currentProgress = (int) (100 * downLoadSize / totalSize);
        // Percent comes from long math: 512000 of 2048000 bytes gives 25, and totalSize must be
        // non-zero or the division throws. A repost needs at least 2 points over mProgress: from
        // 10, 11 is skipped and 12 is posted.
        if (currentProgress - mProgress > 1) {// 控制通知栏更新频率
            mProgress = currentProgress;
            // Points contentView at the notification's own views, so later fail, pause and stop
            // calls edit what is actually posted.
            contentView = mNotification.contentView;
            mNotification.contentView.setTextViewText(R.id.notify_state, formatSize(downLoadSize, totalSize) + "          " + aveSpeed + "k/s");
            mNotification.contentView.setProgressBar(R.id.notify_processbar, 100, currentProgress, false);

            Intent intent = new Intent(mContext, DownloadMusicActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = contentIntent;
            mNotificationManager.notify(mId, mNotification);
        }
    }

    /**
     * 初始化通知栏
     */
    public Notification initNotifiction(String downloadMusic) {
        // Initial state: an empty determinate bar, the preparing text and the music name.
        contentView = new RemoteViews(mContext.getPackageName(), R.layout.notifycation_download_notify);
        contentView.setProgressBar(R.id.notify_processbar, 100, 0, false);
        contentView.setTextViewText(R.id.notify_state, "准备下载");
        contentView.setTextViewText(R.id.notify_text, downloadMusic);

        Intent intent = new Intent(mContext, DownloadMusicActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Channels exist only on API 26 and later; IMPORTANCE_LOW is fixed when the channel is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DOWNLOAD_NOTIFICATION_CHANNEL_ID, DOWNLOAD_NOTIFICATION_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        // The cast requires R.drawable.logo to resolve to a BitmapDrawable; any other drawable
        // type throws ClassCastException.
        BitmapDrawable iconDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.logo);
        Bitmap largeIcon = iconDrawable.getBitmap();
        builder.setSmallIcon(R.drawable.icon_notification);
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(contentIntent);
        // setContent makes contentView the notification's custom layout, which the callbacks later
        // edit.
        builder.setContent(contentView);

        return builder.build();
    }

    /**
     * 格式化单位
     *
     * @param downloadSize 已下载大小
     * @param totalSize    文件总大小
     * @return 格式化后的文字
     */
    private String formatSize(long downloadSize, long totalSize) {
        // Each size goes from bytes to K, and to M once it reaches 1024 K, with two decimals.
        // 512000 and 2097152 bytes give "500.00 K / 2.00 M ".
        float tempSize = 0;
        StringBuilder sb = new StringBuilder(50);
        if ((tempSize = downloadSize / 1024f) < 1024) {
            sb.append(String.format("%1$.2f K / ", tempSize));
        } else {
            tempSize = tempSize / 1024f;
            sb.append(String.format("%1$.2f M / ", tempSize));
        }

        if ((tempSize = totalSize / 1024f) < 1024) {
            sb.append(String.format("%1$.2f K ", tempSize));
        } else {
            tempSize = tempSize / 1024f;
            sb.append(String.format("%1$.2f M ", tempSize));
        }
        return sb.toString();
    }


    /**
     * 判断两种颜色是否相近
     */
    private boolean isColorSimlar(int colorA, int colorB) {
        // ORing in 0xFF000000 makes both colours opaque so alpha plays no part. Black and 0x808080
        // differ by 128 per channel, a distance of about 221.7, so they are not similar.
        int alphaA = colorA | 0xFF000000;
        int alphaB = colorB | 0xFF000000;
        int diffRed = Color.red(alphaA) - Color.red(alphaB);
        int diffGreen = Color.green(alphaA) - Color.green(alphaB);
        int diffBlue = Color.blue(alphaA) - Color.blue(alphaB);
        double distance = Math.sqrt(diffRed * diffRed + diffGreen * diffGreen + diffBlue * diffBlue);

        if (distance < COLOR_THRESHOLD) {
            return true;
        }
        return false;
    }


}
