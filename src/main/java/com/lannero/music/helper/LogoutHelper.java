/*
 * Runs one static sequence: it wipes two tables, sends the clean-playlist broadcast, resets
 * account keys in DataManager, logs out of the shop SDK, fires an HTTP call to the shop logout
 * URL, and finally sends the logout broadcast.
 */
package com.lannero.music.helper;

import android.app.Activity;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;
import com.youzan.sdk.YouzanSDK;

import okhttp3.Call;

/**
 * Signs the user out: drops the local playlists, clears the stored account, logs out of the shop
 * and tells the screens (cleanPlaylist, then logout broadcasts). The calling screen decides
 * whether to close itself.
 */
public class LogoutHelper {

    public static void logout(Activity activity) {
        // Playlists and their entries are deleted by two separate calls, not in one transaction.
        DBManager.getInstance().deleteAllPlayList();
        DBManager.getInstance().deleteAllPlayListMusics();
        BroadcastHelper.sendBroadcast(BroadcastHelper.FILTER_ACTION_CLEAN_PLAY_LIST);
        DataManager dataManager = DataManager.getInstance();
        // The phone number becomes an empty string while the other text keys become null, and
        // result is set to 1.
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
        // Uses the application context, so nothing is tied to the calling activity.
        YouzanSDK.userLogout(activity.getApplicationContext());
        // Both callbacks are empty, so logout neither waits for this request nor fails on a
        // network error.
        OkHttpClientManager.gsonGetRequest(HttpHelper.getYouzanLogoutUrl(), "youzanlogout", new OkHttpClientManager.GsonResultCallback<Object>() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Call call, Object response) {
            }
        });
        // Sent once the request has started, without waiting for it to finish.
        BroadcastHelper.sendBroadcast(BroadcastHelper.FILTER_ACTION_LOGOUT);
    }
}
