package com.lannero.music.bean.online;

import java.util.List;

/**
 * One disc of an album: its tracks in server order.
 */
public class Disk {
    private List<RMusic> musics;

    public Disk(List<RMusic> musics) {
        this.musics = musics;
    }

    public List<RMusic> getMusics() {
        return musics;
    }
}
