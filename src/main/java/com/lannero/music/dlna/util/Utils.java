/*
 * Static, stateless helpers for UPnP values. One formats seconds as the H:MM:SS time used for seek
 * targets. The other flattens a LastChange XML document into a map from element name to value.
 */
package com.lannero.music.dlna.util;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /** Seconds as the UPnP time "H:MM:SS": 3725 gives "1:02:05". */
    public static String secToTime(long sec) {
        // Negative input is clamped to 0, giving "0:00:00". Hours are not capped at two digits, so
        // 360000 gives "100:00:00".
        if (sec < 0) {
            sec = 0;
        }
        return String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
    }

    /**
     * Reads the values of instance 0 from a LastChange document, as element name to its "val"
     * attribute. Of channel-bound values (Volume, Mute) only the Master channel is kept.
     */
    public static Map<String, String> parseLastChange(String xml) {
        Map<String, String> values = new HashMap<>();
        // Null or empty input yields an empty map without creating a parser.
        if (xml == null || xml.length() == 0) {
            return values;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            boolean inInstance = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("InstanceID".equals(name)) {
                        // Only the InstanceID whose val is "0" turns collection on. Any other
                        // instance turns it off until its end tag.
                        inInstance = "0".equals(parser.getAttributeValue(null, "val"));
                    } else if (inInstance) {
                        String channel = parser.getAttributeValue(null, "channel");
                        // Elements without a channel attribute are kept. A later element of the
                        // same name overwrites an earlier one.
                        if (channel == null || "Master".equals(channel)) {
                            values.put(name, parser.getAttributeValue(null, "val"));
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "InstanceID".equals(parser.getName())) {
                    inInstance = false;
                }
            }
        } catch (Exception e) {
            // Any parse error is logged, and the values read up to that point are still returned.
            Log.e("Utils", "bad LastChange: " + e.getMessage());
        }
        return values;
    }
}
