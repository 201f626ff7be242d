/*
 * Builds the flat track record used for search results from one of two sources, an RMusic or a
 * playlist TracksInfo, by copying and converting their fields in the constructors. After that it
 * is a plain bean whose getters and setters store and return values unchanged. Fields that neither
 * source fills, such as type, kuwoid and imgurl, start at 0 or null and must be set afterwards.
 */
package com.lannero.music.bean.online.search;

import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.playlist.TracksInfo;
import com.lannero.music.bean.streammealinfo.AudioFile;

import java.util.ArrayList;
import java.util.List;

public class Music {
    /**
     * 播放类型 1 音乐 2 有声书 3 听音课
     */
    private int type;

    /**
     * 专辑编号
     */
    private long albumid;

    /**
     * 专辑名称
     */
    private String albumname;

    /**
     * 艺术家编号
     */
    private int artistid;

    /**
     * 艺术家名称
     */
    private String artistname;

    /**
     * 内容编号
     */
    private long contentid;

    /**
     * 专辑图片
     */
    private String albumimg;

    /**
     * 图片地址
     */
    private String imgurl;
    /**
     * 酷我编号
     */
    private int kuwoid;

    /**
     * 内容名称
     */
    private String name;
    /**
     * 内容状态
     */
    private String state;

    /**
     * Starts as an empty ArrayList, so getAudioFileList does not return null unless null is later
     * passed to the setter; neither constructor fills it.
     */
    private List<AudioFile> audioFileList = new ArrayList<>();
    public Music(RMusic m) {
        this.albumid = m.getAlbumid();
        this.albumimg = m.getAlbumimg();
        this.albumname = m.getAlbumname();
        // The artist id arrives as text and is parsed here. A non-numeric, empty or null id makes
        // Integer.parseInt throw NumberFormatException, so the object is not built.
        this.artistid = Integer.parseInt(m.getArtistid());
        this.artistname = m.getArtist();
        this.contentid = m.getId();
        this.name = m.getName();
        // State is kept as text, converted with String.valueOf from whatever RMusic reports.
        this.state = String.valueOf(m.getState());
    }

    /**
     * Unlike the RMusic constructor, this one leaves state null.
     */
    public Music(TracksInfo m) {
        this.albumid = Long.valueOf(m.getAlbumID());
        this.albumimg = m.getAlbumCover();
        this.albumname = m.getAlbumName();
        // Same parse as in the RMusic constructor: a non-numeric artist id throws and stops
        // construction.
        this.artistid = Integer.parseInt(m.getArtistID());
        this.artistname = m.getArtistName();
        // The track id becomes the content id, so callers read one id field whichever source was
        // used.
        this.contentid = Long.valueOf(m.getTrackID());
        this.name = m.getTrackName();
    }

    public String getArtistname() {
        return artistname;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public String getAlbumimg() {
        return albumimg;
    }

    public void setAlbumimg(String albumimg) {
        this.albumimg = albumimg;
    }

    public long getContentid() {
        return contentid;
    }

    public void setContentid(long contentid) {
        this.contentid = contentid;
    }

    public int getKuwoid() {
        return kuwoid;
    }

    public void setKuwoid(int kuwoid) {
        this.kuwoid = kuwoid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public int getArtistid() {
        return artistid;
    }

    public void setArtistid(int artistid) {
        this.artistid = artistid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAlbumid() {
        return albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public List<AudioFile> getAudioFileList() {
        return audioFileList;
    }

    public void setAudioFileList(List<AudioFile> audioFileList) {
        this.audioFileList = audioFileList;
    }

}
