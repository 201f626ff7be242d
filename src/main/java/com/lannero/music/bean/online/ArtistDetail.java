/*
 * Holds an artist's display name and image address.
 */
package com.lannero.music.bean.online;

public class ArtistDetail {
    private String artistName;
    private String imgurl;

    public String getArtistName() {
        return artistName;
    }

    public String getImgurl() {
        return imgurl;
    }
}
