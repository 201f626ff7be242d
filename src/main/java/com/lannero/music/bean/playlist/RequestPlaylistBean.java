/*
 * Request fields for playlist calls, set only through setters: account, page, playlist id, name,
 * intro, Base64 cover and track id. Fields left unset stay null, or 0 for page.
 */
package com.lannero.music.bean.playlist;

public class RequestPlaylistBean {
    private String accountNo;
    private int page;
    private String playlistID;
    private String playlistName;
    private String playlistIntro;
    /**
     * The cover image is carried as Base64 text, not raw bytes.
     */
    private String playlistCoverBase64;
    /**
     * trackID and playlistID are Strings, unlike the long ids in the online beans.
     */
    private String trackID;

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setPlaylistIntro(String playlistIntro) {
        this.playlistIntro = playlistIntro;
    }

    public void setPlaylistCoverBase64(String playlistCoverBase64) {
        this.playlistCoverBase64 = playlistCoverBase64;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }
}
