/*
 * Read-only record of one downloaded track: its id, name, size, audio category, artist name and
 * album name.
 */
package com.lannero.music.bean.online;

public class DownloadHistory {
    private long trackId;
    private String name;
    private float size;
    /**
     * audioCategoryId is a String here, the form AudioFile.getBitDepthByAudioCategoryId takes and
     * trims.
     */
    private String audioCategoryId;
    private String artistName;
    private String albumName;

    public long getTrackId() {
        return trackId;
    }

    public String getName() {
        return name;
    }

    public float getSize() {
        return size;
    }

    public String getAudioCategoryId() {
        return audioCategoryId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }
}
