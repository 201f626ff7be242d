package com.lannero.music.bean.comment;

import com.lannero.music.bean.Visitable;

/**
 * Last row of the comment list; hasMore is true when another page may follow.
 */
public class Footer implements Visitable {
    private boolean hasMore;

    public Footer(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
