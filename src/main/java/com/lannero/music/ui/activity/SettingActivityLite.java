/*
 * Lighter settings screen that hosts the lite settings fragment and performs logout directly in
 * its click handler. A receiver registered in findViews reveals the logout row when a login
 * broadcast arrives, and onDestroy unregisters it. Tapping the row clears local playlists and
 * stored account fields, signs out of the shop SDK, requests the shop logout URL, broadcasts the
 * logout and closes the screen.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.app.Status;
import com.lannero.music.fragment.SettingLiteFragment;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;
import com.youzan.sdk.YouzanSDK;

import okhttp3.Call;

public class SettingActivityLite extends TranslucentStatusBarPlayingBarActivity {
    private View ll_logout;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
    /**
     * Any of the three login-related actions shows the logout row; none of them hides it.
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

    @Override
    public void findViews() {
        super.findViews();
        registerReceiver();
        getFragmentManager().beginTransaction().add(R.id.container, new SettingLiteFragment()).commit();
        ll_logout = findViewById(R.id.ll_logout);
        if(Status.hasMobileOrWxLogined()){
            ll_logout.setVisibility(View.VISIBLE);
        }else {
            ll_logout.setVisibility(View.GONE);
        }
        ll_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both playlist tables are cleared before the cleanPlaylist broadcast, so the
                // deletion has already run when that action goes out.
                DBManager.getInstance().deleteAllPlayList();
                DBManager.getInstance().deleteAllPlayListMusics();
                BroadcastHelper.sendBroadcast("com.lannero.music.receiver.cleanPlaylist");
                // Every stored account field is reset: the phone number to an empty string, other
                // strings to null, all flags to false and "result" to 1.
                DataManager dataManager = DataManager.getInstance();
                dataManager.putString("phoneNumber", "");
                dataManager.putBoolean("hasLogin", false);
                dataManager.putString("unionid", null);
                dataManager.putString("nickname", null);
                dataManager.putString("headimgurl", null);
                dataManager.putInt("result", 1);
                dataManager.putString("accountno", null);
                dataManager.putBoolean("isHighQuality", false);
                dataManager.putBoolean("isVip", false);
                dataManager.putBoolean("hadSync", false);
                YouzanSDK.userLogout(AppContext.getMyContext());
                String logouturl = HttpHelper.getYouzanLogoutUrl();
                // Both callbacks are empty, so neither success nor failure of the logout request
                // changes anything here.
                OkHttpClientManager.getInstance().gsonGetRequest(logouturl, "youzanlogout", new OkHttpClientManager.GsonResultCallback<Object>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Call call, Object response) {

                    }
                });
                // The logout broadcast and finish run straight after the request call, without
                // waiting on its callbacks.
                BroadcastHelper.sendBroadcast("com.lannero.music.receiver.logout");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in findViews.
        unregisterReceiver(receiver);
    }
}
