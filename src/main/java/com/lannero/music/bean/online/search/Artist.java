/*
 * An artist as found by search, with contentid, name and image URL. It is distinct from
 * bean.online.Artist.
 */
package com.lannero.music.bean.online.search;

public class Artist {
    private long contentid;
    private String name;
    private String imgurl;

    public long getContentid() {
        return contentid;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }
}
