/*
 * Holds the number of comments on an album.
 */
package com.lannero.music.bean.online;

public class AlbumCommentCountResult {
    private int num;

    public int getNum() {
        return num;
    }
}
