/*
 * Holds the system AudioManager and a MusicFocusable. requestFocus and abandonFocus both pass this
 * object as the listener, so focus changes after a grant arrive in onAudioFocusChange and are
 * forwarded to the focusable.
 */
package com.lannero.music.helper;

import android.content.Context;
import android.media.AudioManager;

import com.lannero.music.core.MusicFocusable;

/**
 * Requests and gives up the music stream's audio focus, and reports focus changes to the player.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager mAudioManager;
    private final MusicFocusable mFocusable;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /**
     * @return true when the focus was granted
     */
    @SuppressWarnings("deprecation")
    public boolean requestFocus() {
        // Asks for lasting focus on the music stream; any result other than GRANTED gives false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * @return true when the focus was given up
     */
    @SuppressWarnings("deprecation")
    public boolean abandonFocus() {
        // Passes the same listener object that requested focus, so the system can match the
        // earlier request.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Without a focusable, focus changes are ignored.
        if (mFocusable == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Permanent and transient loss both pass false; only the can-duck loss passes true.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
            // Other codes, such as AUDIOFOCUS_GAIN_TRANSIENT, are ignored.
            default:
                break;
        }
    }
}
