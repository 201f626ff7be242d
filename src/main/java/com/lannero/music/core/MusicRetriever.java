/*
 * Only the nested Item holds data: an id, artist, title, album and duration, all set once by its
 * constructor.
 */
package com.lannero.music.core;

/**
 * Holds the track description shown on the lock screen.
 */
public class MusicRetriever {

    public static class Item {
        /**
         * The fields are package-private, so other core classes can read or write them without the
         * getters.
         */
        long id;
        String artist;
        String title;
        String album;
        long duration;

        /**
         * Takes every value at once. With no setters, an Item changes only when package code
         * writes its fields directly.
         */
        public Item(long id, String artist, String title, String album, long duration) {
            this.id = id;
            this.artist = artist;
            this.title = title;
            this.album = album;
            this.duration = duration;
        }

        public long getId() {
            return id;
        }

        public String getArtist() {
            return artist;
        }

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public long getDuration() {
            return duration;
        }
    }
}
