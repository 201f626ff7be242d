/*
 * Holds an artist entry: numeric id, name and small image address.
 */
package com.lannero.music.bean.online;

public class Artist {
    private long id;
    private String name;
    private String smallimg;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSmallimg() {
        return smallimg;
    }
}
