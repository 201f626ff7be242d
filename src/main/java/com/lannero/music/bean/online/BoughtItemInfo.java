/*
 * Describes one bought item: its numeric album id, name, artist name, audio category and small
 * image. All five fields are read-only, and nothing in the class sets them.
 */
package com.lannero.music.bean.online;

public class BoughtItemInfo {
    private long albumId;
    private String name;
    private String artistname;
    private String audioCategory;
    private String smallImg;

    public long getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getArtistname() {
        return artistname;
    }

    public String getAudioCategory() {
        return audioCategory;
    }

    public String getSmallImg() {
        return smallImg;
    }
}
