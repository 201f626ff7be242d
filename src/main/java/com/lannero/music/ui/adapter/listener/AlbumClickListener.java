/*
 * Menu click handler that closes the popup and then opens album detail, but only for a track with
 * a positive album id; otherwise it shows a short toast.
 */
package com.lannero.music.ui.adapter.listener;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.lannero.music.bean.online.RMusic;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.ui.UIHelper;

/**
 * "Album" item of a track's more-menu: closes the menu and opens the album the track belongs to.
 */
public class AlbumClickListener implements View.OnClickListener {
    private final Activity activity;
    private final RMusic music;
    private final PopupWindow menu;

    public AlbumClickListener(Activity activity, RMusic music, PopupWindow menu) {
        this.activity = activity;
        this.music = music;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed before any check, so it closes even when nothing opens.
        menu.dismiss();
        Long albumId = music == null ? null : music.getAlbumid();
        // A null id and an id of zero or less both mean no album; the null check comes first so
        // the comparison never unboxes null.
        if (albumId == null || albumId <= 0) {
            ToastHelper.getInstance().showShortToast("暂无专辑信息");
            return;
        }
        UIHelper.startAlbumDetailActivity(activity, albumId);
    }
}
