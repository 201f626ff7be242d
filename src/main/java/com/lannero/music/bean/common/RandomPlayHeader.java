package com.lannero.music.bean.common;

import java.util.List;

/**
 * Header item of a track list that offers to play all of its tracks in random order.
 */
public class RandomPlayHeader {
    private List<AbstractMusic> musicList;

    public RandomPlayHeader(List<AbstractMusic> musicList) {
        this.musicList = musicList;
    }

    public List<AbstractMusic> getMusicList() {
        return musicList;
    }
}
