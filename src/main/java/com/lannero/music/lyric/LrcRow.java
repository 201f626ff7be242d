package com.lannero.music.lyric;

/**
 * One timed lyric line: the start time in ms, the tag it came from ("01:02.50") and the text.
 * Rows sort by start time.
 */
public class LrcRow implements Comparable<LrcRow> {
    private final int time;
    private final String timeStr;
    private final String content;

    public LrcRow(String timeStr, int time, String content) {
        this.timeStr = timeStr;
        this.time = time;
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int compareTo(LrcRow another) {
        return time < another.time ? -1 : (time == another.time ? 0 : 1);
    }
}
