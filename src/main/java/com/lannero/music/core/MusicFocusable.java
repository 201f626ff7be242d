package com.lannero.music.core;

/**
 * Told by AudioFocusHelper when the app gains or loses audio focus.
 */
public interface MusicFocusable {

    /** Audio focus was gained: playback may resume at full volume. */
    void onGainedAudioFocus();

    /**
     * Audio focus was lost. With canDuck true playback may go on at a low volume, otherwise it
     * must pause.
     */
    void onLostAudioFocus(boolean canDuck);
}
