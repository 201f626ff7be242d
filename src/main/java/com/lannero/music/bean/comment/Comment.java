package com.lannero.music.bean.comment;

import com.lannero.music.bean.Visitable;

/**
 * One album comment from the server. replyName is the author of the comment it answers, if any.
 */
public class Comment implements Visitable {
    private long commentid;
    private String customerName;
    private String headimgurl;
    private String content;
    private String replyName;
    private String createTime;

    public long getCommentid() {
        return commentid;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getContent() {
        return content;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
