/*
 * Serializable bean describing one menu section: identifiers, display data, flags and a list of
 * SliderContent items, all exposed through plain getters and setters. The only constructor takes
 * the menu type, so every other field starts at its default until a setter assigns it.
 */
package com.lannero.music.bean.online;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable {


    /**
     * Names for menu types. The constructor and setMenutype store any string without checking it
     * against these.
     */
    public static final String TYPE_ALBUM = "Album";
    public static final String TYPE_MUSIC_LIST = "Musiclist";
    public static final String TYPE_GOODS = "Goods";
    public static final String TYPE_VIDEO = "Video";
    public static final String TYPE_URL = "URL";

    private long sliderid;
    private long menuid;
    private String menuname;
    private String menutype;
    private int tagid;
    private int displayorder;
    private boolean hasmore;
    private boolean isnew;
    private List<SliderContent> sliderContent;
    private String pattern;
    private String moretype;

    public @interface MoreType {
    }

    /**
     * Takes an int although the field and getter use long, so values set here always fit the int
     * range.
     */
    public void setSliderid(int sliderid) {
        this.sliderid = sliderid;
    }

    public long getSliderid() {
        return sliderid;
    }

    /**
     * Same int-to-long widening as setSliderid.
     */
    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public long getMenuid() {
        return menuid;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public String getMenuname() {
        return menuname;
    }

    public void setMenutype(String menutype) {
        this.menutype = menutype;
    }

    public String getMenutype() {
        return menutype;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    public int getTagid() {
        return tagid;
    }

    public void setDisplayorder(int displayorder) {
        this.displayorder = displayorder;
    }

    public int getDisplayorder() {
        return displayorder;
    }

    public void setSliderContent(List<SliderContent> sliderContent) {
        this.sliderContent = sliderContent;
    }

    public List<SliderContent> getSliderContent() {
        return sliderContent;
    }

    /**
     * Sole constructor. Every field other than menutype starts as 0, false or null, so
     * getSliderContent returns null until it is set.
     */
    public Menu(String menuType) {
        this.menutype = menuType;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isHasmore() {
        return hasmore;
    }

    public void setHasmore(boolean hasmore) {
        this.hasmore = hasmore;
    }

    public boolean isIsnew() {
        return isnew;
    }

    public void setIsnew(boolean isnew) {
        this.isnew = isnew;
    }

    public String getMoretype() {
        return moretype;
    }

    public void setMoretype(String moretype) {
        this.moretype = moretype;
    }
}
