package com.lannero.music.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;

/**
 * Starts online playback only when the network allows it: no network shows a toast, mobile data
 * asks to turn on the mobile-play setting unless it is on already, and wifi plays at once.
 */
public class NetworkPlayHelper {

    public interface PlayMusicCall {
        void play();
    }

    public static void playByNetworkType(final Activity activity, final PlayMusicCall call) {
        switch (HttpHelper.getNetWorkType(activity)) {
            case 0:
                ToastHelper.getInstance().showShortToast("当前网络不可用");
                break;
            case 4:
                if (SettingFragment.isAllowMobilePlay(activity)) {
                    call.play();
                } else {
                    new AlertDialog.Builder(activity).setTitle("是否打开2G/3G/4G播放开关")
                            .setMessage("当前网络环境为2G/3G/4G，播放会消耗流量。")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("打开播放开关", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SettingFragment.setAllowMobilePlay(activity, true);
                                    call.play();
                                }
                            }).create().show();
                }
                break;
            case 5:
                call.play();
                break;
        }
    }
}
