package com.lannero.music.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.lannero.music.ui.activity.NetworkWarningActivity;

//移动网络播放提醒弹窗
public class MobileNetworkWarningDialog {
    private AlertDialog dialog;
    public MobileNetworkWarningDialog(Context context, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener){
        dialog = new AlertDialog.Builder(context).setTitle("是否打开2G/3G/4G播放开关").setMessage("当前网络环境为2G/3G/4G，播放会消耗流量。")
                .setNegativeButton("取消",cancelListener)
            .setPositiveButton("打开播放开关",confirmListener).
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal, whether by cancel, confirm or back, finishes the window-less
                    // NetworkWarningActivity, which exists only to hold this dialog. Other owners
                    // (the player) stay open and decide themselves.
                    if(context instanceof NetworkWarningActivity){
                        ((Activity) context).finish();
                    }
                }
            }).create();
    }

    /**
     * Call before show. This window type lets the dialog appear outside an activity and needs the
     * overlay permission.
     */
    public void setSystemAlert(){
        this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
