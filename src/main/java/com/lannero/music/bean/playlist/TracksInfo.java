/*
 * One playlist track with String ids for the track, album and artist, plus names, album cover,
 * play time, play URL, an int isPublished and per-format sizes. Every value is read-only and set
 * nowhere in the class.
 */
package com.lannero.music.bean.playlist;

public class TracksInfo {
    private String trackID;
    private String trackName;
    private String albumID;
    private String albumName;
    private String albumCover;
    private String artistID;
    private String artistName;
    /**
     * playTime is a String, not a number of seconds.
     */
    private String playTime;
    private String playUrl;
    private int isPublished;
    /**
     * Null when not filled, so calling getAudioCategoriesAndSize().getSQ_320K_MP3() then throws
     * NullPointerException.
     */
    private AudioCategoriesAndSizeBean audioCategoriesAndSize;

    public String getTrackID() {
        return trackID;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getAlbumID() {
        return albumID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public AudioCategoriesAndSizeBean getAudioCategoriesAndSize() {
        return audioCategoriesAndSize;
    }

    /**
     * Sizes of three formats: 320K mp3, 16-bit flac and 24-bit flac. These match AudioFile's
     * categories 1, 2 and 4.
     */
    public static class AudioCategoriesAndSizeBean {
        /**
         * One double per format; a format whose field is not filled stays 0.0.
         */
        private double SQ_320K_MP3;
        private double HQ_16BIT_FLAC;
        private double HQ_24BIT_FLAC;

        public double getSQ_320K_MP3() {
            return SQ_320K_MP3;
        }

        public double getHQ_16BIT_FLAC() {
            return HQ_16BIT_FLAC;
        }

        public double getHQ_24BIT_FLAC() {
            return HQ_24BIT_FLAC;
        }
    }
}
