package com.lannero.music.bean.streammealinfo;

import java.io.Serializable;

/**
 * One audio format of a track. audioCategoryId 1 is 320K mp3, 2 is 16-bit flac, 4 is 24-bit flac;
 * size is in MB. code names a special encoding ("DTS_TS").
 */
public class AudioFile implements Serializable {
    private int audioCategoryId;
    private int bitDepth;
    private double size;
    private String code = "";

    /**
     * Maps an audio category id to "mp3", "16" or "24"; any other id gives "".
     */
    public static String getBitDepthByAudioCategoryId(String audioCategoryId) {
        if (audioCategoryId == null) {
            return "";
        }
        switch (audioCategoryId.trim()) {
            case "1":
                return "mp3";
            case "2":
                return "16";
            case "4":
                return "24";
            default:
                return "";
        }
    }

    private String category() {
        return getBitDepthByAudioCategoryId(String.valueOf(audioCategoryId));
    }

    public boolean isMp3() {
        return "mp3".equals(category());
    }

    public boolean is16Bit() {
        return "16".equals(category());
    }

    public boolean is24Bit() {
        return "24".equals(category());
    }

    public void setAudioCategoryId(int audioCategoryId) {
        this.audioCategoryId = audioCategoryId;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getCode() {
        return code;
    }
}
