package com.lannero.music.lyric;

/**
 * One line of plain (untimed) lyrics.
 */
public class LrcRowText {
    private final String content;

    public LrcRowText(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
