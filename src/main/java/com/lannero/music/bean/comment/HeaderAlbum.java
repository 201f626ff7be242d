/*
 * Carries the album shown above its comments. Its fields are set only by the constructor and have
 * getters only, so a row never changes after it is built; albumId, name, artists and img come
 * straight from the caller.
 */
package com.lannero.music.bean.comment;

import com.lannero.music.bean.Visitable;

/**
 * First row of the comment list: the album the comments belong to.
 */
public class HeaderAlbum implements Visitable {
    private long albumId;
    private String name;
    private String artists;
    private String img;

    public HeaderAlbum(long albumId, String name, String artists, String img) {
        this.albumId = albumId;
        this.name = name;
        this.artists = artists;
        this.img = img;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getArtists() {
        return artists;
    }

    public String getImg() {
        return img;
    }
}
