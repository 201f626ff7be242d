/*
 * Playlist summary with an id, name, track count and image URL. Only name has a setter, so the
 * name can be changed locally after the item is filled.
 */
package com.lannero.music.bean.online;

public class PlaylistListItem {
    private long playlistId;
    private String name;
    private int count;
    private String imgurl;

    public long getPlaylistId() {
        return playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public String getImgurl() {
        return imgurl;
    }
}
