/*
 * A total count with a list of Music, in the same shape as Albums.
 */
package com.lannero.music.bean.online.search;

import java.util.List;

public class Musics {
    private int total;
    private List<Music> list;

    public int getTotal() {
        return total;
    }

    public List<Music> getList() {
        return list;
    }
}
