package com.lannero.music.util;

import android.util.Log;

/**
 * The app's log calls, in one place so they can be silenced together.
 */
public class DfimLog {

    public static boolean enabled = true;

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void debugLog(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
