/*
 * Holds a result code plus the new and hot comment lists as read by Gson.
 */
package com.lannero.music.bean.comment;

import java.util.List;

public class CommentResult {
    private int result;
    private List<Comment> commentNewList;
    private List<Comment> commentHotList;

    public int getResult() {
        return result;
    }

    public List<Comment> getCommentNewList() {
        return commentNewList;
    }

    public List<Comment> getCommentHotList() {
        return commentHotList;
    }
}
