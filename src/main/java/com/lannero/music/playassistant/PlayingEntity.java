package com.lannero.music.playassistant;

/**
 * Where the current track plays from. A new entity holds an empty YunOssInfo, so callers can set
 * its url at once.
 */
public class PlayingEntity {

    private YunOssInfo yunOssInfo = new YunOssInfo();

    public YunOssInfo getYunOssInfo() {
        return yunOssInfo;
    }

    public void setYunOssInfo(YunOssInfo yunOssInfo) {
        this.yunOssInfo = yunOssInfo;
    }
}
