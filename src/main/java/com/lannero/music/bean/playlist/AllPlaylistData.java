/*
 * Playlist summary with a String playlistID, name, int total, cover URL and default cover URL.
 * Both cover fields are stored side by side; this class does not choose between them.
 */
package com.lannero.music.bean.playlist;

public class AllPlaylistData {
    private String playlistID;
    private String name;
    private int total;
    private String coverUrl;
    private String defaultCoverUrl;

    public String getPlaylistID() {
        return playlistID;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDefaultCoverUrl() {
        return defaultCoverUrl;
    }
}
