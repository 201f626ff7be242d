// Stand-in for the cling UPnP library (not served by the registry): UPnP time strings, "H+:MM:SS[.F+]".
package org.fourthline.cling.model;

import java.util.Locale;

public class ModelUtil {

    /**
     * @return whole seconds; "NOT_IMPLEMENTED" gives 0
     * @throws IllegalArgumentException when the string is no time
     */
    public static long fromTimeString(String s) {
        if (s == null || s.equals("NOT_IMPLEMENTED")) {
            return 0;
        }
        String[] parts = s.trim().split(":");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Can't parse time string: " + s);
        }
        try {
            return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + (long) Double.parseDouble(parts[2]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Can't parse time string: " + s);
        }
    }

    public static String toTimeString(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
