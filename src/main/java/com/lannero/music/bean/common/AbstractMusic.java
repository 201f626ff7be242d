package com.lannero.music.bean.common;

import java.io.Serializable;

/**
 * Base of the playable track beans. It is Serializable (tracks travel in Intent extras), not
 * Parcelable. id and albumid are boxed: callers compare them with equals and call longValue().
 */
public abstract class AbstractMusic implements Serializable {
    protected Long id;
    protected String name;
    protected Long albumid;
    protected String artist;
    protected String totaltime;
    protected String playingPath;
    protected String playurl;
    protected int trackno;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getAlbumid() {
        return albumid;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The performer shown in the notification and sent to renderers; it is the artist.
     */
    public String getActor() {
        return artist;
    }

    public String getTotaltime() {
        return totaltime;
    }

    public String getPlayingPath() {
        return playingPath;
    }

    public String getPlayUrl() {
        return playurl;
    }

    public int getTrackno() {
        return trackno;
    }

    public abstract String getAlbumName();

    public abstract String getAlbumImage();
}
