/*
 * Settings screen that hosts the settings fragment, shows or hides a logout row by login state and
 * offers an app update. findViews wires the views, registers the login receiver and starts
 * checkVersion. checkVersion fetches version info on a background thread and stores the result in
 * versionInfo and hasNewVerison for the update label. Tapping the label runs update, which
 * compares versions again and then starts DownloadService, hands the URL to another app, or shows
 * a toast. The receiver registered in findViews is unregistered in onDestroy, so the two must stay
 * paired.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.entity.VersionInfo;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.LogoutHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.APPUtil;
import com.lannero.music.util.download.DownloadManagerUtils;
import com.lannero.music.util.download.DownloadService;

import okhttp3.Call;

public class SettingActivity extends TranslucentStatusBarPlayingBarActivity {

    private static final int PERMISSION_UNKNOWN_APP = 100;
    private View ll_logout;
    private RelativeLayout toolbar_back;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
    /**
     * All three login-related actions share one branch that only reveals the logout row; nothing
     * in this receiver hides it again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.lannero.music.login.success":
                case "com.lannero.music.receiver.login":
                case "com.lannero.music.wxlogin.denied":
                    ll_logout.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };


    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.music.login.success");
        intentFilter.addAction("com.lannero.music.receiver.login");
        intentFilter.addAction("com.lannero.music.wxlogin.denied");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Written by the version check's response callback, then read inside runOnUiThread to decide
     * whether the update label is clickable.
     */
    boolean hasNewVerison = false;

    @Override
    public void findViews() {
        super.findViews();
        registerReceiver();
        getFragmentManager().beginTransaction().add(R.id.container, new SettingFragment()).commit();
        ll_logout = findViewById(R.id.ll_logout);
        // Initial visibility comes from the stored login state; after that only the receiver
        // changes it.
        if(Status.hasMobileOrWxLogined()){
            ll_logout.setVisibility(View.VISIBLE);
        }else {
            ll_logout.setVisibility(View.GONE);
        }
        ll_logout.setOnClickListener((View v) ->{
                LogoutHelper.logout(this);
        });
        mUpdateTV = findViewById(R.id.tv_update);
        // setOnClickListener makes the label clickable; checkVersion later calls setClickable, so
        // taps stay enabled only when a newer version was found.
        mUpdateTV.setOnClickListener((View v)->{
            update();
        });
        checkVersion();
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    TextView mUpdateTV;
    VersionInfo versionInfo;

    /**
     * The request starts from a new thread, and both callbacks post their label changes through
     * runOnUiThread because views must only be touched on the UI thread.
     */
    private void checkVersion() {
        new Thread(()->{
            String url = HttpHelper.getVersionInfoUrl();
            OkHttpClientManager.gsonDFGetRequest(url, "version", new OkHttpClientManager.GsonResultCallback<VersionInfo>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a failed request the label shows the installed version name and cannot be
                    // tapped; versionInfo stays null, so update would report the app as current.
                    runOnUiThread(()->{
                        mUpdateTV.setClickable(false);
                        mUpdateTV.setText(String.format("当前版本%s" , APPUtil.getVersionName(SettingActivity.this)));
                    });
                }

                @Override
                public void onResponse(Call call, VersionInfo response) {
                    // A null response leaves versionInfo, hasNewVerison and the label untouched.
                    if (response != null) {
                        versionInfo = response;
                        try {
                            // Both version names go through APPUtil.versionNumber and are compared
                            // as ints, e.g. 120 against 121 sets hasNewVerison to true; any
                            // exception while parsing counts as no new version.
                            int currVer = APPUtil.versionNumber(APPUtil.getVersionName(SettingActivity.this));
                            int newVer = APPUtil.versionNumber(versionInfo.getCurrentVersion());
                            hasNewVerison = currVer < newVer ? true : false;
                        } catch (Exception e) {
                            hasNewVerison = false;
                        } finally {
                            // finally runs after either the comparison or the catch, so every
                            // non-null response refreshes the label exactly once.
                            runOnUiThread(()->{
                                mUpdateTV.setClickable(hasNewVerison);
                                mUpdateTV.setText(String.format( hasNewVerison ? "更新版本%s >" : "当前版本%s", response.getHighVersion()));
                            });
                        }
                    }
                }
            });
        }).start();
    }

    private String fileUrl;

    private void update() {
        // versionInfo is null until a non-null response arrives, so taps before the check
        // finishes, or after it fails, report the app as current.
        if (versionInfo == null) {
            Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The comparison is repeated here instead of reading hasNewVerison, so a parse failure
            // lands in the catch and shows the error toast.
            int currVer = APPUtil.versionNumber(APPUtil.getVersionName(SettingActivity.this));
            int newVer = APPUtil.versionNumber(versionInfo.getCurrentVersion());
            if (currVer < newVer) {
                // Only a URL containing "apk" is treated as downloadable; any other URL gets a
                // toast pointing to the app store.
                if(versionInfo.getUrl().contains("apk")) {
                    //本地下载
                    if(DownloadManagerUtils.canDownload(SettingActivity.this)) {
                        fileUrl = versionInfo.getUrl();
                        startDownload(fileUrl);
                    } else {
                        // Let the browser or another app handle the download
                        Intent intent= new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(versionInfo.getUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    }

                } else {
                    Toast.makeText(SettingActivity.this, "无法下载新版APP, 请前往应用商城更新！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(SettingActivity.this, "更新出错！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in findViews; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
    }

    private void startDownload(String download_url) {
        Intent intent = new Intent(SettingActivity.this, DownloadService.class);
        // The download URL reaches DownloadService under the "file_url" extra key.
        intent.putExtra("file_url", download_url);
        startService(intent);
    }
}
