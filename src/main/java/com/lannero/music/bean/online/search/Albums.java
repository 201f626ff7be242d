/*
 * A total count together with a list of this package's Album.
 */
package com.lannero.music.bean.online.search;

import java.util.List;

public class Albums {
    private int total;
    private List<Album> list;

    public int getTotal() {
        return total;
    }

    public List<Album> getList() {
        return list;
    }
}
