/*
 * Gives the display metrics of the context's resources: screen size in pixels and density.
 */
package com.lannero.music.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Device facts.
 */
public class TDevice {

    public static DisplayMetrics getDisplay(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
