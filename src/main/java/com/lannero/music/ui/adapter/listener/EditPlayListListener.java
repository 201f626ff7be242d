/*
 * Opens the playlist edit screen with the playlist's name, ID, intro and cover passed straight
 * through from construction, then dismisses the playlist menu.
 */
package com.lannero.music.ui.adapter.listener;

import android.app.Activity;
import android.view.View;

import com.lannero.music.ui.PlaylistMenu;
import com.lannero.music.ui.UIHelper;

public class EditPlayListListener implements View.OnClickListener {
    private Activity activity;
    private PlaylistMenu menu;
    private String playlistName;
    private String playlistID;
    private String playlistIntro;
    private String cover;

    public EditPlayListListener(Activity activity, PlaylistMenu menu,String playlistName,String playlistID,String playlistIntro,String cover) {
        this.activity = activity;
        this.menu = menu;
        this.playlistName=playlistName;
        this.playlistID=playlistID;
        this.playlistIntro=playlistIntro;
        this.cover=cover;
    }

    @Override
    public void onClick(View view) {
        // These values are captured when the listener is built, so later edits show up here only
        // if a new listener is created.
        UIHelper.startEditPlaylistActivity(activity,playlistName,playlistID,playlistIntro,cover);
        menu.dismiss();
    }
}
