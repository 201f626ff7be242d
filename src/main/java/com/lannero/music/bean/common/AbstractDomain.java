package com.lannero.music.bean.common;

/**
 * Base of the catalogue items that are identified by a numeric id (tracks, albums).
 */
public abstract class AbstractDomain {
    protected long id;

    public long getId() {
        return id;
    }
}
