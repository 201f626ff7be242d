/*
 * Plain data holder for one recently played track. RecentPlayMusicDao fills it from a row through
 * the nine-argument constructor or the setters, and binds its getters' values back into
 * statements.
 */
package com.lannero.music.db;

/**
 * Entity mapped to table "RECENT_PLAY_MUSIC".
 * A recently played track, one row per track; playedAt is the last play in milliseconds and
 * audioCategoryId is "2" for 16-bit and "4" for 24-bit.
 */
public class RecentPlayMusic {

    /**
     * Left null for a new row so SQLite picks the id on insert; RecentPlayMusicDao then writes it
     * back here.
     */
    private Long id;
    private Long albumid;
    private String albumname;
    private String albumimg;
    private String artist;
    private String name;
    private String totaltime;
    /**
     * Boxed, so a missing time is stored as NULL rather than 0.
     */
    private Long playedAt;
    private String audioCategoryId;

    /** Not stored: whether the track is in the playlist being edited. */
    private transient boolean isAddToPlaylist;

    public RecentPlayMusic() {
    }

    public RecentPlayMusic(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the table's column order, which RecentPlayMusicDao.readEntity
     * relies on. Here name comes after artist, so swapping two adjacent String parameters would
     * still compile but mix up the fields.
     */
    public RecentPlayMusic(Long id, Long albumid, String albumname, String albumimg, String artist, String name, String totaltime, Long playedAt, String audioCategoryId) {
        this.id = id;
        this.albumid = albumid;
        this.albumname = albumname;
        this.albumimg = albumimg;
        this.artist = artist;
        this.name = name;
        this.totaltime = totaltime;
        this.playedAt = playedAt;
        this.audioCategoryId = audioCategoryId;
    }

    /**
     * RecentPlayMusicDao never reads or writes this flag, so it starts false on every object
     * loaded from the table.
     */
    public boolean isAddToPlaylist() {
        return isAddToPlaylist;
    }

    public void setAddToPlaylist(boolean addToPlaylist) {
        isAddToPlaylist = addToPlaylist;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(String totaltime) {
        this.totaltime = totaltime;
    }

    public Long getPlayedAt() {
        return playedAt;
    }

    public void setPlayedAt(Long playedAt) {
        this.playedAt = playedAt;
    }

    public String getAudioCategoryId() {
        return audioCategoryId;
    }

    public void setAudioCategoryId(String audioCategoryId) {
        this.audioCategoryId = audioCategoryId;
    }

}
