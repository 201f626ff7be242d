package com.lannero.music.core;

import java.util.Observable;

/**
 * Process-wide play status that the player screens observe. Every change is pushed to the
 * observers with the new status as the argument.
 */
public class MyPlayStatus extends Observable {

    /**
     * OnlinePlayer maps its State onto this enum by ordinal, so the order must stay Stopped,
     * Preparing, Paused, Playing.
     */
    public enum PlayStatus {
        STOP,
        TRANSITIONING,
        PAUSED_PLAYBACK,
        PLAYING
    }

    private static MyPlayStatus sInstance;

    private PlayStatus playStatus = PlayStatus.STOP;

    private MyPlayStatus() {
    }

    public static synchronized MyPlayStatus getInstance() {
        if (sInstance == null) {
            sInstance = new MyPlayStatus();
        }
        return sInstance;
    }

    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(PlayStatus status) {
        this.playStatus = status;
        setChanged();
        notifyObservers(status);
    }
}
