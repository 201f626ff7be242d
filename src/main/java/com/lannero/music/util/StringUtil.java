package com.lannero.music.util;

/**
 * Emptiness checks for values read from the server.
 */
public class StringUtil {

    /**
     * true for null or a value whose text is empty. Any other value (a number, a boolean) counts
     * as present.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /**
     * true for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
