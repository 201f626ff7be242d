package com.lannero.music.interf;

/**
 * Something whose content can be (re)loaded on request, e.g. after an adapter changed the data.
 */
public interface Loadable {
    void loadData();
}
