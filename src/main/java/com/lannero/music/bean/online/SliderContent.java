/*
 * Slide entry model extending WMADResponse. It holds the image, GIF and video URLs, a content
 * type, titles, price, bit depth and ad fields for one slide. It also holds an optional nested
 * list of SliderContent, so the same class can carry a whole set of slides. getTitle and
 * getSubTitle choose which text field to show from the type string, compared against the TYPE_
 * constants declared at the bottom.
 */
package com.lannero.music.bean.online;

import android.text.TextUtils;

import com.lannero.music.entity.WMADResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SliderContent extends WMADResponse {

    private String imgUrl;
    /**
     * 活动id
     */
    private long contentId;
    /**
     * 活动类型
     */
    private String type;
    /**
     * 专辑名称
     */
    private String albumName;
    private String contentTitle;
    /**
     * 歌手名称
     */
    private String artistName;
    /**
     * 排列顺序
     */
    private int displayOrder;
    /**
     * 跳转链接
     */
    private String linkUrl;
    private float price;
    private String gifUrl;
    private String introduce;
    private String videoUrl;

    private String sourceType;

    private int bitDepth;
    private List<AlbumGroupItemDetail> musicListcontent;

    private boolean isADPublished;
    private String ADActivityCode;

    private String adType;
    private String adContentType;

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public long getContentId() {
        return contentId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public List<AlbumGroupItemDetail> getMusicListcontent() {
        return musicListcontent;
    }

    public void setMusicListcontent(List<AlbumGroupItemDetail> musicListcontent) {
        this.musicListcontent = musicListcontent;
    }


    public boolean isADPublished() {
        return isADPublished;
    }

    public void setADPublished(boolean ADPublished) {
        isADPublished = ADPublished;
    }

    public String getADActivityCode() {
        return ADActivityCode;
    }

    public void setADActivityCode(String ADActivityCode) {
        this.ADActivityCode = ADActivityCode;
    }


    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdContentType() {
        return adContentType;
    }

    public void setAdContentType(String adContentType) {
        this.adContentType = adContentType;
    }

    /**
     * Returns only the image URL, so string conversion and logging show the slide's picture
     * address rather than its fields.
     */
    @Override
    public String toString() {
        return getImgUrl();
    }


    /**
     * Maps the type to the heading. The listed types use contentTitle. album prefers contentTitle
     * but falls back to albumName when contentTitle is null or empty. Any other type, safari
     * included, uses albumName.
     */
    @Type
    public String getTitle() {
        // Switching on a String requires type to be non-null; a null type throws
        // NullPointerException here.
        switch (type) {
            case TYPE_URL:
            case TYPE_MUSIC_LIST:
            case TYPE_GOODS:
            case TYPE_CHARGE:
            case TYPE_VIPPAY:
            case TYPE_TRACK:
            case TYPE_VIDEO:
            case TYPE_MV:
            case TYPE_BROADCAST:
                return contentTitle;
            // For type album with an empty contentTitle and albumName set, TextUtils.isEmpty is
            // true and the album name is returned.
            case TYPE_ALBUM:
                return TextUtils.isEmpty(contentTitle) ? albumName : contentTitle;
            default:
                return albumName;
        }
    }

    /**
     * Uses the same grouping for the subtitle: the listed types show introduce, while album and
     * every other type show artistName.
     */
    @Type
    public String getSubTitle() {
        switch (type) {
            case TYPE_URL:
            case TYPE_MUSIC_LIST:
            case TYPE_GOODS:
            case TYPE_CHARGE:
            case TYPE_VIPPAY:
            case TYPE_TRACK:
            case TYPE_VIDEO:
            case TYPE_MV:
            case TYPE_BROADCAST:
                return introduce;
            // The album case returns the same value as default, so album slides and unknown types
            // get identical subtitles.
            case TYPE_ALBUM:
                return artistName;
            default:
                return artistName;
        }
    }

    /**
     * Marker annotation with no members. SOURCE retention means the compiler discards it, so it
     * has no runtime effect on the methods it marks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Not named in either switch, so safari slides fall to the default branches and use albumName
     * and artistName.
     */
    public static final String TYPE_SAFARI = "safari";

    public static final String TYPE_ALBUM = "album";

    public static final String TYPE_MUSIC_LIST = "musiclist";

    public static final String TYPE_URL = "url";

    public static final String TYPE_GOODS = "goods";

    public static final String TYPE_CHARGE = "charge";

    public static final String TYPE_VIPPAY = "vipPay";

    public static final String TYPE_TRACK = "track";

    public static final String TYPE_VIDEO = "video";

    public static final String TYPE_MV = "mv";

    public static final String TYPE_BROADCAST = "broadcast";

    /**
     * In decimal these are 16 and 24, matching the bit depths in their names.
     */
    public static final int MUSIC_ENCODE_16_BIT = 0X0010;

    public static final int MUSIC_ENCODE_24_BIT = 0X0018;

    /**
     * Holds nested slides when this object carries a list rather than a single slide; it is null
     * until set.
     */
    private List<SliderContent> sliderContents;

    /**
     * Never returns null: a missing list yields a fresh empty ArrayList, so adding to that result
     * stores nothing in this object.
     */
    public List<SliderContent> getSliderContents() {
        return sliderContents == null ? new ArrayList<>() : sliderContents;
    }

    public void setSliderContents(List<SliderContent> sliderContents) {
        this.sliderContents = sliderContents;
    }
}
