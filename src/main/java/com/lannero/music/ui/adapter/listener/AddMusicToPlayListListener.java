/*
 * Opens the screen for adding music to a playlist, then closes the playlist menu. The intent
 * carries no extras, so that screen gets no playlist identity from this listener.
 */
package com.lannero.music.ui.adapter.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannero.music.ui.PlaylistMenu;
import com.lannero.music.ui.activity.AddMusicToPlaylistActivity;

public class AddMusicToPlayListListener implements View.OnClickListener {
    private Activity activity;
    private PlaylistMenu menu;

    public AddMusicToPlayListListener(Activity activity, PlaylistMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AddMusicToPlaylistActivity.class);
        activity.startActivity(intent);
        menu.dismiss();
    }
}
