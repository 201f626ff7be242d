/*
 * Recommended album with an id, name, artist, introduction and image, plus an int isCollect.
 * isCollect is the only field callers can change.
 */
package com.lannero.music.bean.online;

public class RecommendAlbum {
    private long albumId;
    private String name;
    private String artist;
    private String introduction;
    private String img;
    private int isCollect;

    public long getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getImg() {
        return img;
    }

    public int getIsCollect() {
        return isCollect;
    }

    /**
     * Lets the collected state be changed locally after the object is filled.
     */
    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }
}
