/*
 * Holds one entry of a music list with the same track fields as the recommendation Music bean,
 * each behind a plain getter and setter that stores or returns the value unchanged. The only
 * difference in shape is that price is a double rather than a float. Subject keeps a list of these
 * alongside its list of Music objects, and neither class converts one type to the other. Audio
 * files are kept as a shared list of AudioFile references.
 */
package com.lannero.music.bean.online.recommend;

import com.lannero.music.bean.streammealinfo.AudioFile;

import java.util.List;

/**
 * No constructor is declared, so new items start with zero numbers and null references, including
 * a null audio file list, until each setter is called.
 */
public class MusicListItem {


    /**
     * id
     */
    private long id;

    /**
     * 内容名称
     */
    private String name;
    /**
     * 酷我编号
     */
    private String kwid;
    /**
     * 专辑编号
     */
    private String albumid;
    /**
     * 艺术家编号
     */
    private String artistid;
    /**
     * 曲目号
     */
    private int trackno;
    /**
     * 试听等级：
     * 甜：highest
     * 劲：higher
     * 超：high
     * 臻：superior
     * 母带：hires
     * 臻品全景：m_surround
     */
    private String level;
    /**
     * 价格
     */
    private double price;
    /**
     * 状态：可售/不可售
     * 1：可售
     * 0：不可售
     */
    private int state;
    /**
     * 艺人
     */
    private String artist;

    /**
     * 播放URL
     */
    private String playurl;
    /**
     * 试听URL
     */
    private String testurl;
    /**
     * 播放时长
     */
    private String totaltime;
    /**
     * 专辑图片
     */
    private String albumimg;
    /**
     * 产品ID
     */
    private String productid;
    /**
     * 专辑Tafid
     */
    private String tafid;
    /**
     * 专辑名称
     */
    private String albumname;
    /**
     * 是否支持无损播放
     * 1：支持
     * 0：不支持
     */
    private int isFlac;

    /**
     * 音频文件的URL列表
     */
    private List<AudioFile> audioFileList;

    /**
     * 是否正式商用
     * 0 试运营
     * 1 正式商用
     */
    private int  isPublished;
    public void setId(long id) {
        this.id = id;
    }
    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setKwid(String kwid) {
        this.kwid = kwid;
    }
    public String getKwid() {
        return kwid;
    }

    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }
    public String getAlbumid() {
        return albumid;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }
    public String getArtistid() {
        return artistid;
    }

    public void setTrackno(int trackno) {
        this.trackno = trackno;
    }
    public int getTrackno() {
        return trackno;
    }

    /**
     * Level is free text; the setter does not check it against the named levels on the field.
     */
    public void setLevel(String level) {
        this.level = level;
    }
    public String getLevel() {
        return level;
    }

    /**
     * A double price. Copying it into the float price of Music needs an explicit cast, which
     * narrows it, while the other way round widens without loss.
     */
    public void setPrice(double price) {
        this.price = price;
    }
    public double getPrice() {
        return price;
    }

    /**
     * State is stored as passed, whether or not it is 1 or 0.
     */
    public void setState(int state) {
        this.state = state;
    }
    public int getState() {
        return state;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
    public String getArtist() {
        return artist;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }
    public String getPlayurl() {
        return playurl;
    }

    public void setTesturl(String testurl) {
        this.testurl = testurl;
    }
    public String getTesturl() {
        return testurl;
    }

    public void setTotaltime(String totaltime) {
        this.totaltime = totaltime;
    }
    public String getTotaltime() {
        return totaltime;
    }

    public void setAlbumimg(String albumimg) {
        this.albumimg = albumimg;
    }
    public String getAlbumimg() {
        return albumimg;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }
    public String getProductid() {
        return productid;
    }

    public void setTafid(String tafid) {
        this.tafid = tafid;
    }
    public String getTafid() {
        return tafid;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }
    public String getAlbumname() {
        return albumname;
    }

    public void setIsFlac(int isFlac) {
        this.isFlac = isFlac;
    }
    public int getIsFlac() {
        return isFlac;
    }

    /**
     * Stores the reference, not a copy, so the list stays shared with whoever passed it in.
     */
    public void setAudioFileList(List<AudioFile> audioFileList) {
        this.audioFileList = audioFileList;
    }

    public List<AudioFile> getAudioFileList() {
        return audioFileList;
    }

    /**
     * Returns whatever flag was set, or 0 if the setter was never called, which the field note
     * reads as trial operation.
     */
    public int getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }
}
