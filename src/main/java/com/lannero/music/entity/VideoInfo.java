/*
 * Read-only holder of one play address.
 */
package com.lannero.music.entity;

public class VideoInfo {
    private String playurl;

    public String getPlayurl() {
        return playurl;
    }
}
