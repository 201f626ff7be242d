/*
 * Read-only result of a request: a numeric code and its message.
 */
package com.lannero.music.entity;

public class FeedBack {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
