package com.lannero.music.bean.online.search;

import java.util.List;

/**
 * One page of artist search results (search type 2), shaped like Albums and Musics.
 */
public class Artists {
    private int total;
    private List<Artist> list;

    public int getTotal() {
        return total;
    }

    public List<Artist> getList() {
        return list;
    }
}
