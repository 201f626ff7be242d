package com.lannero.music.ui.activity;

import android.content.DialogInterface;
import android.view.View;

import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.dialog.MobileNetworkWarningDialog;

/**
 * Started by MusicService when a track would stream over mobile data while that is not allowed:
 * a window-less screen holding the mobile-data dialog. "Turn on" stores the permission and asks
 * the service to play again; either answer (or Back) closes the dialog, which closes this screen.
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
                        SettingFragment.setAllowMobilePlay(getApplicationContext(), true);
                        OnlinePlayer.getInstance().startPlayService();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
    }
}
