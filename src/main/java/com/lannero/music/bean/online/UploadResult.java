/*
 * Upload answer: an int result, a message and an image URL string, all read-only.
 */
package com.lannero.music.bean.online;

public class UploadResult {
    private int result;
    private String msg;
    private String imgurl;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getImgurl() {
        return imgurl;
    }
}
