/*
 * Wraps a list of Artist under the field list, read-only through its getter.
 */
package com.lannero.music.bean.online;

import java.util.List;

public class ArtistList {
    private List<Artist> list;

    public List<Artist> getList() {
        return list;
    }
}
