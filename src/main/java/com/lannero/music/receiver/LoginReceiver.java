/*
 * Turns login-result broadcasts into follow-up broadcasts sent through BroadcastHelper. A
 * login.success action first requests the loadWxUserInfo refresh and a mobilelogin.success action
 * the loadMobileUserInfo refresh; both then run the same shared chain. The wxlogin.failure action
 * and any other action are ignored.
 */
package com.lannero.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lannero.music.helper.BroadcastHelper;

/**
 * @Description:登录广播转发器
 */
public class LoginReceiver extends BroadcastReceiver {
    private static final String TAG = "LoginReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a String dereferences it, so an intent with no action throws
        // NullPointerException here.
        switch (action) {
            case "com.lannero.music.login.success":
                loadWxUserInfo();
                initUserInfo();
                break;
            case "com.lannero.music.mobilelogin.success":
                loadMobileUserInfo();
                initUserInfo();
                break;
            case "com.lannero.music.wxlogin.failure":
                break;
            default:
                break;
        }
    }

    /**
     * Sends five broadcasts in a fixed order: dismiss the popup, show the user view, sync the
     * playlist, load VIP info, then load bought 24-bit albums; each step only sends, so the
     * receivers decide what actually runs.
     */
    private void initUserInfo() {
        dismissPopupWindow();
        showUserView();
        syncPlayList();
        loadVipInfo();
        loadBought24bitAlbum();
    }

    private void loadVipInfo() {
        Log.e(TAG, "loadVipInfo: ");
        BroadcastHelper.sendBroadcast("com.lannero.music.receiver.loadVIPInfo");
    }

    private void syncPlayList() {
        BroadcastHelper.sendBroadcast("com.lannero.music.receiver.syncPlayList");
    }


    private void dismissPopupWindow() {
        Log.e(TAG, "dismissPopupWindow: ");
        BroadcastHelper.sendBroadcast("com.lannero.music.receiver.dismissPopupWindow");
    }

    private void loadMobileUserInfo() {
        BroadcastHelper.sendBroadcast("com.lannero.music.receiver.loadMobileUserInfo");
    }

    private void showUserView() {
        BroadcastHelper.sendBroadcast("com.lannero.music.receiver.showUserView");
    }

    private void loadWxUserInfo() {
        BroadcastHelper.sendBroadcast("com.lannero.music.receiver.loadWxUserInfo");
    }

    private void loadBought24bitAlbum() {
        BroadcastHelper.sendBroadcast("com.lannero.music.receiver.loadBought24bitAlbum");
    }

}
