package com.lannero.music.ui.adapter.listener;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.lannero.music.app.Status;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.popwindow.LoginPopupWindow;

/**
 * "Add to playlist" item of a track's more-menu: closes the menu and opens the playlist picker for
 * the track; playlists belong to an account, so a guest gets the login popup instead.
 */
public class MenuAddToPlayListListener implements View.OnClickListener {
    private final RMusic music;
    private final PopupWindow menu;
    private final Activity activity;
    private final LoginPopupWindow loginPopupWindow;

    public MenuAddToPlayListListener(RMusic music, PopupWindow menu, Activity activity, LoginPopupWindow loginPopupWindow) {
        this.music = music;
        this.menu = menu;
        this.activity = activity;
        this.loginPopupWindow = loginPopupWindow;
    }

    @Override
    public void onClick(View v) {
        menu.dismiss();
        if (!Status.hasLogined()) {
            if (loginPopupWindow != null) {
                loginPopupWindow.show();
            }
            return;
        }
        // A menu opened for a whole album passes no track: there is nothing to add.
        if (music != null) {
            UIHelper.startAddToPlayListActivity(activity, music);
        }
    }
}
