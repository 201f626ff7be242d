package com.lannero.music.util;

/**
 * Text checks.
 */
public class StringUtils {

    /**
     * true for null, "" or text of only whitespace.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
