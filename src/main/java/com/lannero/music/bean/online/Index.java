/*
 * Holds a list of Menu and a boolean flag, read through isChannelADPublished().
 */
package com.lannero.music.bean.online;

import java.util.List;

public class Index {
    private List<Menu> menus;
    private boolean isChannelADPublished;

    public List<Menu> getMenus() {
        return menus;
    }

    public boolean isChannelADPublished() {
        return isChannelADPublished;
    }
}
