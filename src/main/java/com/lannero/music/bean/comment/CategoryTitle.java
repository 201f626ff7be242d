package com.lannero.music.bean.comment;

import com.lannero.music.bean.Visitable;

/**
 * Section title row of the comment list ("热门评论", "最新评论").
 */
public class CategoryTitle implements Visitable {
    private String title;

    public CategoryTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
