/*
 * An int result with a list of AllPlaylistData entries. data stays null when it is not filled.
 */
package com.lannero.music.bean.playlist;

import java.util.List;

public class AllPlaylistBean {
    private int result;
    private List<AllPlaylistData> data;

    public int getResult() {
        return result;
    }

    public List<AllPlaylistData> getData() {
        return data;
    }
}
