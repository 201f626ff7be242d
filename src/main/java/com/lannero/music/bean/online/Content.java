/*
 * Read-only content entry with a numeric id, title, image URL, type and link URL. Slider holds a
 * list of these.
 */
package com.lannero.music.bean.online;

public class Content {
    private long contentId;
    private String contentTitle;
    private String imgUrl;
    /**
     * type is kept as a free String, and the class does not check its values.
     */
    private String type;
    private String linkUrl;

    public long getContentId() {
        return contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getType() {
        return type;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
