/*
 * Application subclass that, in onCreate, starts UMConfigure analytics, stores itself in a static
 * field, creates the working folders on external or internal storage and then initializes
 * DBManager. Folder paths, UPnP service state and the selected renderer are held in static fields
 * that the rest of the app shares, and the path getters build file names from those folders.
 * getProxy lazily builds one HttpProxyCacheServer and getAppId lazily creates a persisted UUID.
 * Static helpers check a permission and whether playback targets this device; the static getters
 * depend on onCreate having already run.
 */
package com.lannero.music.app;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.lannero.music.dlna.dmp.DeviceItem;
import com.lannero.music.exception.CrashHandler;
import com.lannero.music.helper.DBManager;
import com.lannero.music.umeng.SharedPreferencesHelper;
import com.lannero.music.umeng.UmInitConfig;
import com.lannero.music.util.AppConfig;
import com.lannero.music.util.DFMd5FileNameGenerator;
import com.lannero.music.util.StringUtils;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.types.UDN;

public class AppContext extends MultiDexApplication {
    public static AndroidUpnpService upnpService;
    public static ArrayList<DeviceItem> dmrList = new ArrayList<>();
    /**
     * UDN of this device; isLocalDevice compares it with the selected renderer's UDN.
     */
    public static UDN localUDN;
    public static ServiceConnection upnpServiceConnection;
    /**
     * Currently selected renderer; isLocalDevice treats null as playback on this device.
     */
    public static DeviceItem dmrDeviceItem;
    public static DeviceItem deviceItem;


    /**
     * Appended directly to the storage root in initAppFolder, so it must keep its leading slash to
     * form a separate path segment.
     */
    public static String homeFoldlerName = "/HiFiMusic";
    public static boolean isDeviceFragment_ll_setting_Visible = false;
    public static boolean comeFromBasicMode = false;
    public static final int PLAN_ID_IJK = 1;

    /**
     * Assigned in onCreate and read by getMyContext, getProxy and handleException; null before the
     * Application is created.
     */
    private static AppContext appContext;

    private static final String TAG = "AppContext";

    // 工作目录
    public static String homeDir;
    // 数据库目录
    public static String dbFolder;
    // 音乐目录
    public static String musicFolder;
    // 日志目录
    public static String logFolder;
    // 配置文件路径
    public static String propertiesFolder;
    // 分享图片缓存路径
    public static String shareImageFolder;
    // 用户头像存储路径
    public static String avatorFolder;

    private SharedPreferencesHelper sharedPreferencesHelper;
    private HttpProxyCacheServer proxy;
    /**
     * Used by handleException to gather device details and write the crash report to a file.
     */
    private CrashHandler crashHandler = new CrashHandler();

    private boolean isTempOldLogin;

    @Override
    public void onCreate() {

        super.onCreate();
        Log.i("xcvb", "AppContext-->");
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "HiFiMusic");
        boolean showLog = true;
        UMConfigure.setLogEnabled(showLog);
        UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APPKEY", "Umeng");

        // preInit above runs on every start, but the full UMinit runs only once the "uminit"
        // preference holds "1"; the "" default keeps it off on a fresh install.
        if (sharedPreferencesHelper.getSharedPreference("uminit", "").equals("1")) {
            Log.i("xcvb", "uminit-->");
            UmInitConfig umInitConfig = new UmInitConfig();
            umInitConfig.UMinit(getApplicationContext());
        }
        // Assigned before initAppFolder and DBManager so the argument passed to DBManager and the
        // static getters are non-null from here on.
        appContext = this;
        initAppFolder();
        DBManager.getInstance().initialize(appContext);
    }




    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        Log.e(TAG, "onTerminate: ");
    }

    public void handleException(Throwable e ) {
        // Device details are collected before the crash file is written. This uses the static
        // appContext, which is this same instance after onCreate.
        crashHandler.collectDeviceInfo(appContext);
        crashHandler.saveCrashInfo2File(e);
    }

    public static AppContext getMyContext() {
        return appContext;
    }

    private void initAppFolder() {
        // External storage is used only when mounted read/write; otherwise the app's private files
        // directory is used, so homeDir can differ between launches depending on storage state.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            homeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + homeFoldlerName;
        } else {
            homeDir = this.getFilesDir() + homeFoldlerName;
        }

        File dbFolderF = new File(homeDir + "/db");
        // mkdirs also creates homeDir itself; its result is ignored, so the path is recorded
        // whether the folder already existed or could not be created.
        dbFolderF.mkdirs();
        dbFolder = dbFolderF.getAbsolutePath();
        //music
        File musicFolderF = new File(homeDir + "/music");
        musicFolderF.mkdirs();
        musicFolder = musicFolderF.getAbsolutePath();
        //日志
        File logFolderF = new File(homeDir + "/log");
        logFolderF.mkdirs();
        logFolder = logFolderF.getAbsolutePath();
        //properties
        File propertiesFolderF = new File(homeDir + "/properties");
        propertiesFolderF.mkdirs();
        propertiesFolder = propertiesFolderF.getAbsolutePath();
        //分享图片
        File shareImageFolderF = new File(homeDir + "/cache/share");
        shareImageFolderF.mkdirs();
        shareImageFolder = shareImageFolderF.getAbsolutePath();
        //头像
        File avatorFolderF = new File(homeDir + "/avator");
        // mkdir creates only the last level; it can succeed because the earlier mkdirs calls have
        // already created homeDir.
        avatorFolderF.mkdir();
        avatorFolder = avatorFolderF.getAbsolutePath();
    }

    public String getHomeFolder() {
        return homeDir;
    }

    public String getPropertiesFolder() {
        return propertiesFolder;
    }

    public String getShareImageFolder(){return shareImageFolder;}

    public String getBoxesPropertiesName() {
        return propertiesFolder + "/boxes.properties";
    }

    public String getServerPropertiesName() {
        return propertiesFolder + "/server.properties";
    }

    public String getLogFolder() {
        return logFolder;
    }

    public String getDbName() {
        // For example, a dbFolder of /x/db gives /x/db/dp.db.
        return dbFolder + "/dp.db";
    }

    public String getMusicLocation() {
        return musicFolder;

    }

    public String getAvatorFolder() {
        return avatorFolder;

    }

    public static AppContext getApplication(Context context) {
        // Throws ClassCastException if the application object is not an AppContext.
        return (AppContext) context.getApplicationContext();
    }

    /**
     * 获取App安装包信息
     *
     * @return
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // On NameNotFoundException an empty PackageInfo is returned instead of null, so callers
        // read default field values rather than needing a null check.
        if (info == null)
            info = new PackageInfo();
        return info;
    }

    /**
     * 获取App唯一标识
     *
     * @return
     */
    public String getAppId() {
        String uniqueID = getProperty("APP_UNIQUEID");
        // A missing or empty stored id triggers a new random UUID that is saved, so later calls
        // return the same value until the property is removed.
        if (StringUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
            setProperty("APP_UNIQUEID", uniqueID);
        }
        return uniqueID;
    }

    /**
     * 获取App配置信息
     *
     * @param key
     * @return
     */
    public String getProperty(String key) {
        return AppConfig.getAppConfig(this).get(key);
    }

    /**
     * 设置App
     *
     * @param key
     * @param value
     */
    public void setProperty(String key, String value) {
        AppConfig.getAppConfig(this).set(key, value);
    }

    /**
     * 移除配置
     *
     * @param key
     */
    public void removeProperty(String... key) {
        AppConfig.getAppConfig(this).remove(key);
    }



    /**
     * 获取HttpProxyCacheServer实例，首次调用时创建
     *
     * @return HttpProxyCacheServer实例
     */
    public static HttpProxyCacheServer getProxy() {
        // Needs onCreate to have run, because appContext is null before then. The first call
        // builds the server and caches it in the instance field; later calls reuse it.
        AppContext app = (AppContext) appContext.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // Cache file names come from DFMd5FileNameGenerator instead of the library's default
        // generator.
        return new HttpProxyCacheServer.Builder(this)
                .fileNameGenerator(new DFMd5FileNameGenerator())
                .build();
    }

    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;

        // From API 23 runtime permissions apply, so checkSelfPermission is called through
        // reflection; any reflective failure, including a missing method, yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int grantResult = (Integer) method.invoke(context, permission);
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            // Below API 23 permissions are granted at install time, so the package manager's
            // record for this package decides.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }

        return result;
    }

    public void setIsTempOldLogin(boolean isTempOldLogin) {
        this.isTempOldLogin = isTempOldLogin;
    }

    public static boolean isLocalDevice() {
        // Playback is local when no renderer is selected, or when the selected one's UDN equals
        // localUDN.
        if (dmrDeviceItem == null) {
            return true;
        } else if (dmrDeviceItem.getUdn().equals(localUDN)) {
            return true;
        } else {
            return false;
        }
    }

}
