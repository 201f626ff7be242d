/*
 * Wraps a platform AlertDialog that warns that playback on a 2G/3G/4G network uses data. It has a
 * cancel button and an enable-playback button, whose listeners the caller supplies. Nothing is
 * attached to dismissal, so the caller handles any follow-up.
 */
package com.lannero.music.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class MobileNetworkWarningDialog2 {
    private AlertDialog dialog;
    public MobileNetworkWarningDialog2(Context context, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener){
        dialog = new AlertDialog.Builder(context).setTitle("是否打开2G/3G/4G播放开关").setMessage("当前网络环境为2G/3G/4G，播放会消耗流量。")
                .setNegativeButton("取消",cancelListener)
                .setPositiveButton("打开播放开关",confirmListener).
                        create();
    }

    /**
     * Call this before show. This window type lets the dialog appear outside an activity and needs
     * the system alert window permission.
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
