package com.lannero.music.util;

import android.util.Log;

/**
 * Short debug log under the tag "L".
 */
public class L {

    public static void log(String msg) {
        if (DfimLog.enabled) {
            Log.d("L", msg);
        }
    }
}
