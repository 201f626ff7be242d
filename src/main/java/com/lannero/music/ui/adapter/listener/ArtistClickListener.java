/*
 * Menu click handler that finds a track's artist id and opens that artist's album list. A numeric
 * artistid on the track is used at once. Otherwise an asynchronous OkHttp request fetches the
 * track detail by track id, and its callback either opens the list or shows a toast. The popup is
 * dismissed before either path.
 */
package com.lannero.music.ui.adapter.listener;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;

import okhttp3.Call;

/**
 * "Artist" item of a track's more-menu: closes the menu and opens the artist's album list. Tracks
 * that carry no artist id (recent plays, downloads, local favourites) get it from the track
 * detail first.
 */
public class ArtistClickListener implements View.OnClickListener {
    private final RMusic music;
    private final PopupWindow menu;
    private final Activity activity;

    public ArtistClickListener(RMusic music, PopupWindow menu, Activity activity) {
        this.music = music;
        this.menu = menu;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        menu.dismiss();
        if (music == null) {
            return;
        }
        // An id such as "12" passes and is parsed; a null, empty or non-digit id takes the network
        // path instead.
        if (isNumber(music.getArtistid())) {
            UIHelper.startArtistAlbumlistActivity(activity, Long.parseLong(music.getArtistid()), music.getArtist());
            return;
        }
        // The second argument is built from the track id, e.g. "artistOfMusic42" for id 42.
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(String.valueOf(music.getId())), "artistOfMusic" + music.getId(),
                new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
                    @Override
                    public void onError(Call call, Exception e, int code) {
                        ToastHelper.getInstance().showShortToast("获取歌手信息失败，请重试");
                    }

                    @Override
                    public void onResponse(Call call, MusicDetail detail) {
                        // The fetched id goes through the same digit check, so a null detail or a
                        // blank id ends in the no-info toast.
                        if (detail != null && isNumber(detail.getArtistid())) {
                            UIHelper.startArtistAlbumlistActivity(activity, Long.parseLong(detail.getArtistid()), detail.getArtistname());
                        } else {
                            ToastHelper.getInstance().showShortToast("暂无歌手信息");
                        }
                    }
                });
    }

    private static boolean isNumber(String id) {
        // TextUtils.isDigitsOnly returns true for an empty string, so the isEmpty check is what
        // rejects it.
        return !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id);
    }
}
