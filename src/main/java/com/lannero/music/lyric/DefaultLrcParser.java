package com.lannero.music.lyric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC text. A timed line is "[mm:ss.xx]text", and one line may carry several tags
 * ("[00:12.00][01:30.00]text" gives two rows). Tags that are not times ([ti:...], [ar:...]) and
 * lines without a time tag are left out of the timed rows.
 */
public class DefaultLrcParser {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static DefaultLrcParser instance;

    public static synchronized DefaultLrcParser getIstance() {
        if (instance == null) {
            instance = new DefaultLrcParser();
        }
        return instance;
    }

    /**
     * Timed rows sorted by start time; empty for null text.
     */
    public List<LrcRow> getLrcRows(String text) {
        List<LrcRow> rows = new ArrayList<>();
        if (text == null) {
            return rows;
        }
        for (String line : text.split("\r\n|\n|\r")) {
            Matcher m = TIME_TAG.matcher(line);
            List<String> tags = new ArrayList<>();
            List<Integer> times = new ArrayList<>();
            int end = 0;
            while (m.find() && m.start() == end) {
                String frac = m.group(3);
                int ms = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
                if (frac != null) {
                    // ".5" is tenths, ".50" hundredths, ".500" milliseconds
                    ms += Integer.parseInt(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
                }
                tags.add(line.substring(m.start() + 1, m.end() - 1));
                times.add(ms);
                end = m.end();
            }
            String content = line.substring(end).trim();
            for (int i = 0; i < times.size(); i++) {
                rows.add(new LrcRow(tags.get(i), times.get(i), content));
            }
        }
        Collections.sort(rows);
        return rows;
    }

    /**
     * Plain lyrics, one entry per line keyed 0..n-1 in text order. Leading time tags, if any,
     * are dropped from the line.
     */
    public ConcurrentSkipListMap<Integer, LrcRowText> getlyricListMap(String text) {
        ConcurrentSkipListMap<Integer, LrcRowText> map = new ConcurrentSkipListMap<>();
        if (text == null) {
            return map;
        }
        int index = 0;
        for (String line : text.split("\r\n|\n|\r")) {
            Matcher m = TIME_TAG.matcher(line);
            int end = 0;
            while (m.find() && m.start() == end) {
                end = m.end();
            }
            map.put(index++, new LrcRowText(line.substring(end).trim()));
        }
        return map;
    }
}
