/*
 * Holds one advertisement as read by Gson: image, GIF and video sources with a source type, a
 * comment text, two published flags, an activity code and a content type.
 */
package com.lannero.music.bean.online;

public class Ad {
    private String img;
    private String gifImg;
    private String videoSource;
    private String sourceType;
    private String comment;
    /**
     * Gson matches field names exactly by default, so the JSON keys must read isADPublished,
     * isChannelADPublished and ADActivityCode.
     */
    private boolean isADPublished;
    private boolean isChannelADPublished;
    private String ADActivityCode;
    private String adContentType;

    public String getImg() {
        return img;
    }

    public String getGifImg() {
        return gifImg;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getComment() {
        return comment;
    }

    public boolean isADPublished() {
        return isADPublished;
    }

    public boolean isChannelADPublished() {
        return isChannelADPublished;
    }

    public String getADActivityCode() {
        return ADActivityCode;
    }

    public String getAdContentType() {
        return adContentType;
    }
}
