/*
 * Wraps a list of Content entries held in the field content.
 */
package com.lannero.music.bean.online;

import java.util.List;

public class Slider {
    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }
}
