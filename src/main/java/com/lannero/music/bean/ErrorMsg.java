/*
 * Holds a server reply made of a numeric result code and message text.
 */
package com.lannero.music.bean;

public class ErrorMsg {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
