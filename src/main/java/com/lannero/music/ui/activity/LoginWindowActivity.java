package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;

/**
 * Base for screens that may ask the user to log in: a subclass builds loginPopupWindow (anchored
 * on the toolbar or any view), and this class closes it when a login finishes (the
 * dismissPopupWindow broadcast) or when a login screen returns RESULT_OK.
 */
public abstract class LoginWindowActivity extends BaseActivity {
    protected View toolbar;
    protected LoginPopupWindow loginPopupWindow;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoginWindow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(loginReceiver, new IntentFilter("com.lannero.music.receiver.dismissPopupWindow"));
    }

    @Override
    public void findViews() {
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void setViewListener() {
    }

    @Override
    public void processExtraData() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            dismissLoginWindow();
        }
    }

    protected void dismissLoginWindow() {
        dismissLoadingDialog();
        if (loginPopupWindow != null) {
            loginPopupWindow.disMiss();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
