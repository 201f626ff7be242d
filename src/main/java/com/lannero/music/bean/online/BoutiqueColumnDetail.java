/*
 * Pairs a list of Album with a total count that is kept as a String, not a number.
 */
package com.lannero.music.bean.online;

import java.util.List;

public class BoutiqueColumnDetail {
    private List<Album> album;
    private String total;

    public List<Album> getAlbum() {
        return album;
    }

    public String getTotal() {
        return total;
    }
}
