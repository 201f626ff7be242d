/*
 * Holds one album or list entry for display: ids, titles, artist, small image, introduction and
 * address. It has no setters; ChannelFragment receives lists of it parsed from the album list
 * reply and hands them to MoreAdapter.
 */
package com.lannero.music.entity;

public class CurrencyInfo {
    /**
     * The boxed Long ids stay null until filled, so callers must check before unboxing.
     */
    private Long id;
    private Long albumId;
    private Long musicListId;
    private String title;
    private String cnTitle;
    private String artist;
    private String smallImg;
    private String introduce;
    private String url;

    public Long getId() {
        return id;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public Long getMusicListId() {
        return musicListId;
    }

    public String getTitle() {
        return title;
    }

    public String getCnTitle() {
        return cnTitle;
    }

    public String getArtist() {
        return artist;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getUrl() {
        return url;
    }
}
