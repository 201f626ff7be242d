/*
 * Holds one track's detail as a plain value: its own key, the track name, the artist name, and the
 * id, name and image string of its album. MusicDetailDao reads and writes each field as one column
 * of the MUSIC_DETAIL table.
 */
package com.lannero.music.db;

/**
 * Entity mapped to table "MUSIC_DETAIL".
 * A track's details kept locally.
 */
public class MusicDetail {

    /**
     * Nullable key: when it is null at insert, the DAO binds nothing for the primary key column,
     * and updateKeyAfterInsert later writes the row id the database chose back into this field.
     */
    private Long id;
    private String name;
    private String artistname;
    private Long albumid;
    private String albumname;
    private String albumimg;

    public MusicDetail() {
    }

    public MusicDetail(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order that MusicDetailDao.readEntity reads from the
     * cursor, so the two must change together.
     */
    public MusicDetail(Long id, String name, String artistname, Long albumid, String albumname, String albumimg) {
        this.id = id;
        this.name = name;
        this.artistname = artistname;
        this.albumid = albumid;
        this.albumname = albumname;
        this.albumimg = albumimg;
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

    public String getArtistname() {
        return artistname;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public Long getAlbumid() {
        return albumid;
    }

    public void setAlbumid(Long albumid) {
        this.albumid = albumid;
    }

    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getAlbumimg() {
        return albumimg;
    }

    public void setAlbumimg(String albumimg) {
        this.albumimg = albumimg;
    }

}
