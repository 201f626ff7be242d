/*
 * Holds the reply to a sent comment: result code and message.
 */
package com.lannero.music.bean.comment;

public class SendCommentResult {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
