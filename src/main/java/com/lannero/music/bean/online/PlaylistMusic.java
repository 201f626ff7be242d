/*
 * One playlist track with its ids, names, album image and play time. All of it is read-only except
 * isAddToPlaylist, the only field the class lets callers change.
 */
package com.lannero.music.bean.online;

public class PlaylistMusic {
    private long trackId;
    private String name;
    private String artistname;
    private String audioCategoryId;
    /**
     * isPublished is an int, so callers compare it to a number rather than test it as a boolean.
     */
    private int isPublished;
    private long albumId;
    private String albumImage;
    private String albumname;
    /**
     * playtime is a String and is not parsed into a number here.
     */
    private String playtime;
    private boolean isAddToPlaylist;

    public long getTrackId() {
        return trackId;
    }

    public String getName() {
        return name;
    }

    public String getArtistname() {
        return artistname;
    }

    public String getAudioCategoryId() {
        return audioCategoryId;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public String getAlbumname() {
        return albumname;
    }

    public String getPlaytime() {
        return playtime;
    }

    public boolean isAddToPlaylist() {
        return isAddToPlaylist;
    }

    /**
     * The only setter; it changes the local mark without touching any other field.
     */
    public void setAddToPlaylist(boolean isAddToPlaylist) {
        this.isAddToPlaylist = isAddToPlaylist;
    }
}
