package com.lannero.music.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts. The server's dates are "yyyy-MM-dd" (a time after the day is ignored);
 * timestamps are milliseconds since 1970.
 */
public class DateUtil {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Whole days from the first date to the second (negative when the second is earlier);
     * 0 when either can't be read.
     */
    public static int daysBetween(String startDate, String endDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long start = format.parse(startDate).getTime();
            long end = format.parse(endDate).getTime();
            return (int) Math.round((end - start) / (double) DAY_MS);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * A millisecond timestamp as "yyyy-MM-dd".
     */
    public static String stampToDate(String stamp) {
        return format(stamp, "yyyy-MM-dd");
    }

    /**
     * A millisecond timestamp as "yyyy-MM-dd HH:mm".
     */
    public static String stampToDateTime(String stamp) {
        return format(stamp, "yyyy-MM-dd HH:mm");
    }

    private static String format(String stamp, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(stamp.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return stamp == null ? "" : stamp;
        }
    }

    /**
     * A duration in milliseconds as "mm:ss" on a clock face (e.g. 61000 gives "01:01").
     */
    public static String millsToClock(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
