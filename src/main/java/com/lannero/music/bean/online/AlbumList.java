/*
 * Holds the albums read from the key album.
 */
package com.lannero.music.bean.online;

import java.util.List;

public class AlbumList {
    private List<Album> album;

    public List<Album> getAlbum() {
        return album;
    }
}
