/*
 * Describes a recommended subject, with its name, images, price, product and vendor ids, and a
 * score. It also holds two content lists: MusicListItem entries and Music tracks. Each member is a
 * bare getter and setter pair that stores or returns the value as given, with no checks on flags
 * such as isFlac or isPublished.
 */
package com.lannero.music.bean.online.recommend;

import java.util.List;

public class Subject {
    /**
     * id
     */
    private long id;

    /**
     * 名称
     */
    private String name;

    /**
     * 大图
     */
    private String bigimg;

    /**
     * 缩略图
     */
    private String smallimg;

    /**
     * 定价
     */
    private float price;
    /**
     * 产品标识
     */
    private long productid;
    /**
     * 介绍
     */
    private String introduction;

    /**
     * State carries no note and no check; it holds whatever int the setter receives, 0 by default.
     */
    private int state;
    /**
     * 推荐语
     */
    private String reference;

    /**
     * 酷我id
     */
    private long kwid;
    /**
     * 酷我文件id
     */
    private long mafid;
    /**
     * 是否支持无损，1支持 0 不支持
     */
    private int isFlac;
    /**
     * 专辑
     */
    private List<MusicListItem> musicListItems;
    /**
     * 评分
     */
    private int score;
    /**
     * 歌曲
     */
    private List<Music> musics;

    /**
     * 是否正式商用
     * 0    试运营
     * 1    正式商用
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

    public void setBigimg(String bigimg) {
        this.bigimg = bigimg;
    }

    public String getBigimg() {
        return bigimg;
    }

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPrice() {
        return price;
    }

    public void setProductid(long productid) {
        this.productid = productid;
    }

    public long getProductid() {
        return productid;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Takes an int that Java widens into the long field, so values set through here stay within
     * int range even though the getter returns long; for example 2147483647 is the largest that
     * can be stored this way.
     */
    public void setKwid(int kwid) {
        this.kwid = kwid;
    }

    public long getKwid() {
        return kwid;
    }

    /**
     * Same widening as setKwid: an int argument stored in a long field.
     */
    public void setMafid(int mafid) {
        this.mafid = mafid;
    }

    public long getMafid() {
        return mafid;
    }

    public void setIsFlac(int isFlac) {
        this.isFlac = isFlac;
    }

    public int getIsFlac() {
        return isFlac;
    }

    /**
     * Stores the given list reference as is, shared with the caller; a null list is kept too.
     */
    public void setMusicListItems(List<MusicListItem> musicListItems) {
        this.musicListItems = musicListItems;
    }

    public List<MusicListItem> getMusicListItems() {
        return musicListItems;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    /**
     * Like setMusicListItems, keeps the caller's list itself; the two lists are separate fields
     * and nothing here keeps them in step.
     */
    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }
}
