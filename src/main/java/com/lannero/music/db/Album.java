/*
 * A plain album record with four fields: id, name, artists and image. The two extra constructors
 * copy these four values from online beans. The id is the album's own id, so the same album always
 * maps to the same row.
 */
package com.lannero.music.db;

import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.RecommendAlbum;

/**
 * Entity mapped to table "ALBUM".
 * An album collected while logged out (the guest's local album collection).
 */
public class Album {

    /**
     * Null means the record has no key yet; AlbumDao treats it as keyless and fills it from the
     * row id after an insert.
     */
    private Long id;
    private String name;
    private String artists;
    private String smallimg;

    public Album() {
    }

    public Album(Long id) {
        this.id = id;
    }

    public Album(Long id, String name, String artists, String smallimg) {
        this.id = id;
        this.name = name;
        this.artists = artists;
        this.smallimg = smallimg;
    }

    public Album(AlbumDetail albumDetail) {
        this(albumDetail.getId(), albumDetail.getName(), albumDetail.getArtists(), albumDetail.getSmallimg());
    }

    /**
     * The recommendation bean names its fields differently: albumId, artist and img map to id,
     * artists and smallimg.
     */
    public Album(RecommendAlbum recommendAlbum) {
        this(recommendAlbum.getAlbumId(), recommendAlbum.getName(), recommendAlbum.getArtist(), recommendAlbum.getImg());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtists() {
        return artists;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }

}
