/*
 * An album as found by search: a long contentid, name, artist name and image URL, all read-only.
 * It shares its simple name with bean.online.Album but lives in a different package.
 */
package com.lannero.music.bean.online.search;

public class Album {
    private long contentid;
    private String name;
    private String artistname;
    private String imgurl;

    public long getContentid() {
        return contentid;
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
