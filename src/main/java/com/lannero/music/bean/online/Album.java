/*
 * Holds a catalogue album read by Gson, adding artist and its own cn_name and isfullflac to the
 * inherited id, name and smallimg.
 */
package com.lannero.music.bean.online;

import com.lannero.music.bean.common.AbstractAlbum;

/**
 * Album entry of the catalogue lists (groups, columns, artist albums).
 */
public class Album extends AbstractAlbum {
    private String artist;
    private String cn_name;
    private int isfullflac;

    public Album() {
    }

    public String getArtist() {
        return artist;
    }

    @Override
    public String getCn_name() {
        return cn_name;
    }

    @Override
    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    @Override
    public float getIsfullflac() {
        // The int is widened to satisfy the float accessor: 1 becomes 1.0f.
        return isfullflac;
    }
}
