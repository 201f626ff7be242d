/*
 * Wraps the system DownloadManager to fetch and install an APK. It checks that the downloads
 * provider is enabled, finds an earlier successful download of the same URL, enqueues a new
 * download into the app's external Downloads folder, and opens the finished file with the package
 * installer. DownloadService calls findDownloadedPath first and enqueues only when it finds
 * nothing. The completion broadcast later passes the stored local URI string to openApk, which
 * reaches installApk, where the URI is turned back into a file path.
 */
package com.lannero.music.util.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lannero.music.R;

import java.io.File;

public class DownloadManagerUtils {

    /**
     * 系统管理类DownloadManager
     * 是否允许下载文件
     */
    public static boolean canDownload(Context context) {
        try {
            // This is the enabled state of the system downloads provider: DEFAULT and ENABLED
            // count as usable, and the three disabled states do not. getApplicationEnabledSetting
            // throws IllegalArgumentException when that package is not installed, and the catch
            // turns this into false.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询下载历史
     */
    public static String findDownloadedPath(final Context context, final String fileUrl) {
        // Only successful downloads are listed. Each row's source URI is compared with fileUrl by
        // exact string equality, and the local URI of the first match is returned.
        DownloadManager.Query query = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        DownloadManager downloadManager = (DownloadManager) context.getApplicationContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = null;
        String path = null;
        try {
            c = downloadManager.query(query);
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
                if (url.equals(fileUrl)) {
                    path = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    break;
                }
            }
            // The result is null when no row matched and an empty string when the query failed;
            // callers using TextUtils.isEmpty treat both as not downloaded.
            return path;
        } catch (Exception e) {
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 下载文件，不设置描述
     *
     * @param context
     * @param title    下载标题
     * @param fileUrl  地址
     * @param fileName 文件名
     */
    public static long downloadFile(Context context, String title, String fileUrl, String fileName) {
        return downloadFile(context, title, null, fileUrl, fileName);
    }

    /**
     * 下载文件
     *
     * @param context
     * @param title       下载标题
     * @param description 下载描述
     * @param fileUrl     下载路径
     * @param fileName    文件名需要加后缀，只设置.XXX 然后文件类型一定要设置
     * @return
     */
    public static long downloadFile(Context context, String title, String description,
                                    String fileUrl, String fileName) {
        // Every request is set up for an APK: any network, a file named fileName in the
        // app-specific external Downloads directory, a notification that stays after completion,
        // and the APK MIME type. An empty title falls back to the app name, and an empty
        // description falls back to fileName.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        // 允许WiFi和移动数据下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // 设置文件存放目录
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        // 允许媒体扫描器扫描下载的文件
        request.allowScanningByMediaScanner();

        // 下载中和下载完成后通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //显示下载ui
        request.setVisibleInDownloadsUi(true);
        // 设置文件类型
        request.setMimeType("application/vnd.android.package-archive");

        // 设置标题
        request.setTitle(TextUtils.isEmpty(title) ? context.getApplicationContext().getString(R.string.app_name) : title);
        // 设置描述
        request.setDescription(TextUtils.isEmpty(description) ? fileName : description);

        // 加入下载队列
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id identifies this download in DownloadManager queries and in the
        // EXTRA_DOWNLOAD_ID of the completion broadcast.
        return downloadManager.enqueue(request);
    }

    /**
     * 下载完成打开Apk文件
     *
     * @param context
     * @param apkPath
     */
    public static void openApk(Context context, String apkPath) {
        /**
         * 在android8.0中 未知的应用来源安装权限已经变为单独的权限
         * 需要进入一个单独的activity让用户去打开“允许来自此来源”的开关
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Toast.makeText(context, "app下载完成", Toast.LENGTH_SHORT).show();
            /**
             * canRequestPackageInstalls()
             * 返回是否允许来自这个包的应用安装
             */
            boolean haveInstallPermission = context.getApplicationContext().getPackageManager().canRequestPackageInstalls();
            // Without the per-source unknown-apps permission, the settings page for this package
            // is opened and the install intent is started right after it.
            if (haveInstallPermission) {
                installApk(context, apkPath);
            } else {
                /**
                 * Uri.parse("package:" + context.getPackageName())
                 * 直接跳到本app的设置页
                 */
                Intent intentInstall = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentInstall);
                installApk(context, apkPath);
            }
        } else {
            installApk(context, apkPath);
        }
    }

    private static void installApk(Context context, String apkPath) {
        try {
            final File apkFile = new File(Uri.parse(apkPath).getPath());
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the installer is started from the application context,
            // not from an activity.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //7.0起不能直接暴露file://地址，需通过清单文件注册的provider取得content uri，并设置临时访问权限FLAG_GRANT_READ_URI_PERMISSION
            //authorities必须和清单文件中一样
            Uri contentUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else {
                contentUri = Uri.fromFile(apkFile);
            }
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // Any failure is only logged, such as getUriForFile throwing for a file outside the
            // provider's configured paths.
            context.getApplicationContext().startActivity(install);
        } catch (Exception e) {
            Log.e("", (TextUtils.isEmpty(e.getMessage())) ? "出错了" : e.getMessage());
        }
    }

    /**
     * 从地址中取最后一个"/"之后的部分作为文件名
     */
    public static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
