/*
 * Reuses OtgPopupWindow's sheet, keeping its own copies of the activity, parent view and
 * connection flag. It overrides show to set the title text and click behaviour before showing the
 * sheet at the bottom of the parent. The connection state is fixed at construction.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lannero.music.R;

/**
 * Bottom sheet that says whether a Bluetooth audio device is connected. Same sheet as
 * OtgPopupWindow; when nothing is connected, tapping the title opens the system Bluetooth
 * settings.
 */
public class BluetoothPopupWindow extends OtgPopupWindow {
    private final Activity activity;
    private final View parentView;
    private final boolean isConnected;

    public BluetoothPopupWindow(View parentView, Activity context, boolean hasConnected) {
        super(parentView, context, hasConnected);
        this.activity = context;
        this.parentView = parentView;
        this.isConnected = hasConnected;
    }

    @Override
    public void show() {
        TextView title = (TextView) getContentView().findViewById(R.id.tv_title);
        if (isConnected) {
            title.setText("蓝牙设备已连接");
            // The connected title is plain text, so any earlier listener is removed.
            title.setOnClickListener(null);
        } else {
            title.setText("请连接蓝牙设备（点击前往设置）");
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the settings screen starts.
                    dismiss();
                    // A device with no Bluetooth settings screen throws ActivityNotFoundException;
                    // catching it leaves the sheet closed and the app running.
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The sheet is anchored on the stored parent view at the bottom edge, with no offset.
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
}
