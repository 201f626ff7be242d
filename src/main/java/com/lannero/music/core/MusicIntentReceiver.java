package com.lannero.music.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns media button presses (headset, lock screen) and the playback notification's buttons into
 * commands for MusicService, through OnlinePlayer's service calls.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        OnlinePlayer player = OnlinePlayer.getInstance();
        // With nothing in the playlist there is nothing to control.
        if (player.getPlayingMusic() == null) {
            return;
        }
        if (action.equals(MusicService.ACTION_TOGGLE_PLAYBACK)) {
            player.togglePlayService();
        } else if (action.equals(MusicService.ACTION_NEXT)) {
            player.playNextService();
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the first press counts: key ups and auto-repeats are ignored.
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyEvent.getRepeatCount() > 0) {
                return;
            }
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    player.togglePlayService();
                    break;
                // The toggle goes to the local player or to the renderer, whichever is in use.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (player.isPaused() || player.isStopped()) {
                        player.togglePlayService();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (player.isPlaying()) {
                        player.togglePlayService();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    player.stopService();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    player.playNextService();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    player.playPreviousService();
                    break;
            }
        }
    }
}
