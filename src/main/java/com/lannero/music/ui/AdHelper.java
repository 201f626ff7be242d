package com.lannero.music.ui;

import android.app.Activity;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.app.Status;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.helper.YZHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.popwindow.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Opens the target of an ad (or another app link), as Main2Activity.jumpToAd does:
 * "album://id" album detail, "track://id" plays the track, "url://address" the web page,
 * "store" the VIP page and "yzshop://address" the Youzan shop page; the last two need a login,
 * otherwise the login popup shows.
 */
public class AdHelper {

    public static boolean isAppLink(String comment) {
        return comment.startsWith("album://") || comment.startsWith("track://") || comment.startsWith("url://")
                || comment.startsWith("store") || comment.startsWith("yzshop://");
    }

    /**
     * @param loginPopupWindow shown when a login is needed; null builds one over the activity
     */
    public static void jumpToAd(Activity activity, String comment, LoginPopupWindow loginPopupWindow) {
        if (comment == null) {
            return;
        }
        if (comment.startsWith("album")) {
            UIHelper.startAlbumDetailActivity(activity, Long.parseLong(comment.substring(8)));
        } else if (comment.startsWith("track")) {
            getMusicDetailAndPlay(activity, Long.parseLong(comment.substring(8)));
        } else if (comment.startsWith("url")) {
            UIHelper.startMagazineWebViewActivity(activity, comment.substring(6), null, null, false);
        } else if (comment.startsWith("store")) {
            if (Status.hasLogined()) {
                UIHelper.startVipWebViewActivity(activity, true);
            } else {
                showLogin(activity, loginPopupWindow);
            }
        } else if (comment.startsWith("yzshop")) {
            if (Status.hasLogined()) {
                YZHelper.registerYouzanUserForWeb(activity, comment.substring(9));
            } else {
                showLogin(activity, loginPopupWindow);
            }
        }
    }

    private static void showLogin(Activity activity, LoginPopupWindow loginPopupWindow) {
        if (loginPopupWindow == null) {
            loginPopupWindow = new LoginPopupWindow(activity, activity.getWindow().getDecorView(), null);
        }
        loginPopupWindow.show();
    }

    /**
     * Plays the one track; when its detail can't be loaded, playback starts from the id alone.
     */
    private static void getMusicDetailAndPlay(final Activity activity, final long songId) {
        final List<AbstractMusic> playMusicList = new ArrayList<>();
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(String.valueOf(songId)), "getmusicdetial" + songId,
                new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        playMusicList.add(new RMusic(songId));
                        playMusic(activity, playMusicList);
                    }

                    @Override
                    public void onResponse(Call call, MusicDetail response) {
                        playMusicList.add(new RMusic(response));
                        playMusic(activity, playMusicList);
                    }
                });
    }

    private static void playMusic(Activity activity, List<AbstractMusic> playMusicList) {
        OnlinePlayer.getInstance().setPlaylist(playMusicList);
        OnlinePlayer.getInstance().startPlayService();
        UIHelper.startPlayerActivity(activity, "jumpFromOther");
    }
}
