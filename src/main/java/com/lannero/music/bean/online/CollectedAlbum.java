/*
 * Read-only album record: a numeric album id plus name, artist name and image URL strings. Nothing
 * in the class sets them.
 */
package com.lannero.music.bean.online;

public class CollectedAlbum {
    private long albumId;
    private String name;
    private String artistname;
    private String imgurl;

    public long getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getArtistname() {
        return artistname;
    }

    public String getImgurl() {
        return imgurl;
    }
}
