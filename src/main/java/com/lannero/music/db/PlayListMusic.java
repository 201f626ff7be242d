/*
 * Holds one row of PLAY_LIST_MUSIC: its own key, the id of the PlayList it belongs to, a type
 * string, and an album id and a music id. PlayListMusicDao finds a playlist's entries by matching
 * playListId, so that field is what ties an entry to its parent.
 */
package com.lannero.music.db;

/**
 * Entity mapped to table "PLAY_LIST_MUSIC".
 * One entry of a PlayList: a track (type "music", musicId) or a whole album (type "album", albumId).
 */
public class PlayListMusic {

    private Long id;
    /**
     * Must equal the parent PlayList's id for the entry to appear in PlayList.getMusics. A null
     * here matches no playlist id.
     */
    private Long playListId;
    private String type;
    private Long albumId;
    private Long musicId;

    public PlayListMusic() {
    }

    public PlayListMusic(Long id) {
        this.id = id;
    }

    public PlayListMusic(Long id, Long playListId, String type, Long albumId, Long musicId) {
        this.id = id;
        this.playListId = playListId;
        this.type = type;
        this.albumId = albumId;
        this.musicId = musicId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPlayListId() {
        return playListId;
    }

    public void setPlayListId(Long playListId) {
        this.playListId = playListId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public Long getMusicId() {
        return musicId;
    }

    public void setMusicId(Long musicId) {
        this.musicId = musicId;
    }

}
