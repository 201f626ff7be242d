/*
 * Data holder for one track's detail: album, artist, pricing and availability fields, plus a list
 * of AudioFile entries, one per available format. hasMp3, has16Bit and has24Bit return the
 * matching AudioFile by reading a shared three-slot index cache that process() fills in one pass
 * over the list. A slot left at -1 means nothing was found yet, so the scan runs again on each
 * later call for that format. setAudioFileList empties the cache, so the indexes refer to the list
 * most recently set through it. is16bit, is24bit and isDTS answer yes or no by scanning the list
 * directly, without the cache.
 */
package com.lannero.music.bean.online;

import com.lannero.music.bean.common.AbstractDomain;
import com.lannero.music.bean.streammealinfo.AudioFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicDetail extends AbstractDomain {
    private String name;
    private long albumid;
    private String albumname;
    private String albumimg;
    private String smallimg;
    private String publishtime;
    private String language;
    private String artistname;
    private String companyname;
    private int size;

    private String playtimes;

    private String technology;
    private String listenurl;
    private String playurl;
    private String dtsurl;
    private String lyrics;

    private float price;
    private float score;
    private String state;
    private int flacAvail;
    private int mp3Avail;
    private int kwId;
    private String artistid;
    private int productid;
    private long tafid;
    private String downloadUrl;
    private int isPublished;
    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    private int isCollect;
    /**
     * Starts as an empty list, so the has* lookups find nothing rather than a null list until
     * setAudioFileList replaces it. That setter accepts null, and the lookups handle a null list
     * by returning null.
     */
    private List<AudioFile> audioFileList = new ArrayList<>();
    // cached positions in audioFileList: [0] mp3, [1] 16 bit, [2] 24 bit
    int[] cacheIndex = new int[]{-1,-1,-1};

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAlbumid() {
        return albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getAlbumimg() {
        return albumimg;
    }

    public void setAlbumimg(String albumimg) {
        this.albumimg = albumimg;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getArtistname() {
        return artistname;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(String playtimes) {
        this.playtimes = playtimes;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public String getListenurl() {
        return listenurl;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public void setListenurl(String listenurl) {
        this.listenurl = listenurl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getMp3Avail() {
        return mp3Avail;
    }

    public void setMp3Avail(int mp3Avail) {
        this.mp3Avail = mp3Avail;
    }

    public int getKwId() {
        return kwId;
    }

    public void setKwId(int kwId) {
        this.kwId = kwId;
    }

    public String getArtistid() {
        return artistid;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }

    public String getDtsurl() {
        return dtsurl;
    }

    public void setDtsurl(String dtsurl) {
        this.dtsurl = dtsurl;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getFlacAvail() {
        return flacAvail;
    }

    public void setFlacAvail(int flacAvail) {
        this.flacAvail = flacAvail;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public long getTafid() {
        return tafid;
    }

    public void setTafid(long tafid) {
        this.tafid = tafid;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }

    public void setAudioFileList(List<AudioFile> audioFileList) {
        this.audioFileList = audioFileList;
        // Clears every cached position, because indexes found in the previous list would point at
        // the wrong entries, or past the end, of the new one.
        Arrays.fill(cacheIndex, -1);
    }

    public List<AudioFile> getAudioFileList() {
        return audioFileList;
    }

    /**
     * Returns the mp3 entry or null. Any call that finds slot 0 at -1 triggers a full scan.
     * process() also fills the 16-bit and 24-bit slots, so a later has16Bit or has24Bit call can
     * skip its own scan.
     */
    public AudioFile hasMp3() {
        if (cacheIndex[0] == -1) {
            process();
        }
        // Guards the get below. After a scan the slot can still be -1 when no entry matched, and a
        // null or empty list leaves every slot at -1.
        if (audioFileList == null || audioFileList.isEmpty() || cacheIndex[0] == -1) {
            return null;
        }
        return audioFileList.get(cacheIndex[0]);
    }

    /**
     * Same pattern as hasMp3, for slot 1. With a list of [mp3, 16-bit, 16-bit] the scan sets slot
     * 1 to 2, so this returns the third entry.
     */
    public AudioFile has16Bit() {
        if (cacheIndex[1] == -1) {
            process();
        }
        if (audioFileList == null || audioFileList.isEmpty() || cacheIndex[1] == -1) {
            return null;
        }
        return audioFileList.get(cacheIndex[1]);
    }

    /**
     * Same pattern, for slot 2. When no entry is 24-bit the slot stays -1, this returns null, and
     * every call repeats the scan.
     */
    public AudioFile has24Bit() {
        if (cacheIndex[2] == -1) {
            process();
        }
        if (audioFileList == null || audioFileList.isEmpty() || cacheIndex[2] == -1) {
            return null;
        }
        return audioFileList.get(cacheIndex[2]);
    }

    /**
     * Walks the whole list once and records, for each category, the index of the last matching
     * entry, because a later match overwrites an earlier one. Slots with no match keep their
     * previous value. With [mp3, 16-bit, 16-bit] the cache becomes [0, 2, -1].
     */
    private void process() {
        // A null list leaves the cache untouched, so every slot stays -1 and the callers return
        // null.
        if (audioFileList == null) {
            return;
        }
        int size = audioFileList.size();
        for (int i = 0; i < size; i++) {
            AudioFile file = audioFileList.get(i);
            // The else-if chain puts each entry in at most one slot, checked in mp3, 16-bit,
            // 24-bit order. An entry for which isMp3 is true is never tested for bit depth.
            if (file.isMp3()) {
                cacheIndex[0] = i;
            } else if (file.is16Bit()) {
                cacheIndex[1] = i;
            } else if (file.is24Bit()) {
                cacheIndex[2] = i;
            }
        }
    }

    /**
     * Unlike has16Bit, this returns on the first 16-bit entry it finds and neither reads nor
     * changes the cache.
     */
    public boolean is16bit() {
        for (AudioFile audioFile : getAudioFileList()) {
            if (audioFile.is16Bit()) {
                return true;
            }

        }
        return false;
    }

    public boolean is24bit() {
        for (AudioFile audioFile : getAudioFileList()) {
            if (audioFile.is24Bit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one entry reports the code DTS_TS. The list is scanned directly, without the
     * cache.
     */
    public boolean isDTS() {
        for (AudioFile audioFile : getAudioFileList()) {
            if (audioFile.getCode().equals("DTS_TS")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Appends the cache positions through Arrays.toString, so a log shows which entries the
        // has* lookups resolved to, next to the list itself.
        return "MusicDetail{" +
                "name='" + name + '\'' +
                ", albumid=" + albumid +
                ", albumname='" + albumname + '\'' +
                ", albumimg='" + albumimg + '\'' +
                ", smallimg='" + smallimg + '\'' +
                ", publishtime='" + publishtime + '\'' +
                ", language='" + language + '\'' +
                ", artistname='" + artistname + '\'' +
                ", companyname='" + companyname + '\'' +
                ", size=" + size +
                ", playtimes='" + playtimes + '\'' +
                ", technology='" + technology + '\'' +
                ", listenurl='" + listenurl + '\'' +
                ", playurl='" + playurl + '\'' +
                ", dtsurl='" + dtsurl + '\'' +
                ", lyrics='" + lyrics + '\'' +
                ", price=" + price +
                ", score=" + score +
                ", state='" + state + '\'' +
                ", flacAvail=" + flacAvail +
                ", mp3Avail=" + mp3Avail +
                ", kwId=" + kwId +
                ", artistid='" + artistid + '\'' +
                ", productid=" + productid +
                ", tafid=" + tafid +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", audioFileList=" + audioFileList +
                ", cacheIndex=" + Arrays.toString(cacheIndex) +
                '}';
    }
}
