package com.lannero.music.helper;

import android.content.Intent;

/**
 * Tells the screens that the playing track changed.
 */
public class CommonUIHelper {

    public static final String EXTRA_MUSIC_ID = "musicId";

    /**
     * Broadcasts FILTER_ACTION_CHANGE_MUSIC with the new track's id under "musicId".
     */
    public static void notifyUpdatePlayingMusicUI(String musicId) {
        Intent intent = new Intent(BroadcastHelper.FILTER_ACTION_CHANGE_MUSIC);
        intent.putExtra(EXTRA_MUSIC_ID, musicId);
        BroadcastHelper.sendBroadcast(intent);
    }
}
