package com.lannero.music.util;

/**
 * Text checks (used by the lyric and payment code).
 */
public class StringUtil1 {

    /**
     * true for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * true for null, "" or text of only whitespace.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
