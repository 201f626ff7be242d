/*
 * Read-only image, name and comment strings of a result. No member sets them, so each stays null
 * unless filled from outside the class.
 */
package com.lannero.music.bean.online;

public class BoughtSuccessResult {
    private String img;
    private String name;
    private String comment;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
