package com.lannero.music.util.common;

import java.util.Collections;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    /**
     * Removes every null element from the list in place.
     */
    public static <T> void removeNull(List<T> list) {
        if (list != null) {
            list.removeAll(Collections.singleton(null));
        }
    }
}
