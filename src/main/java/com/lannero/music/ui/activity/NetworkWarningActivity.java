package com.lannero.music.ui.activity;

import android.content.DialogInterface;
import android.view.View;

import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.dialog.MobileNetworkWarningDialog;

/**
 * Started by MusicService when a track would stream over mobile data while that is not allowed:
 * a window-less screen holding the mobile-data dialog. "Turn on" stores the permission and asks
 * the service to play again; either answer (or Back) closes the dialog, which closes this screen.
 * When DownloadTaskManager starts it with a "downloadTask" extra, "Turn on" stores the download
 * permission and starts that download instead.
 */
public class NetworkWarningActivity extends BaseActivity {

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void setViewListener() {
    }

    @Override
    public void processExtraData() {
        new MobileNetworkWarningDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadTask downloadTask = (DownloadTask) getIntent().getSerializableExtra("downloadTask");
                        if (downloadTask != null) {
                            SettingFragment.setAllowMobileDownload(getApplicationContext(), true);
                            DownloadTaskManager.getInstance().startDownload(downloadTask);
                            return;
                        }
                        SettingFragment.setAllowMobilePlay(getApplicationContext(), true);
                        OnlinePlayer.getInstance().startPlayService();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
    }
}
