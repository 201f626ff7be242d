package com.lannero.music.helper;

import java.util.Locale;

/**
 * Formatting for the player screen.
 */
public class PlayerHelper {

    /**
     * Milliseconds as "mm:ss" (minutes keep counting past 59, e.g. 3725000 gives "62:05").
     */
    public static String getTimeFromMillionSecond(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
