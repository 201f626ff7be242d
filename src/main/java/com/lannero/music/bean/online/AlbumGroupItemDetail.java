package com.lannero.music.bean.online;

/**
 * Album of a group or of the related-albums row. sourceType "gif" shows gifUrl, another non-empty
 * sourceType shows imgUrl, an empty one shows smallimg.
 */
public class AlbumGroupItemDetail {
    private long id;
    private String name;
    private String artist;
    private String smallimg;
    private String sourceType;
    private String gifUrl;
    private String imgUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
