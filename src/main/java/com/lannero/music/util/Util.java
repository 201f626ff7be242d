/*
 * Converts dp to whole pixels, rounding half up: 10dp at density 2.75 is 27.5 + 0.5, so 28.
 */
package com.lannero.music.util;

import android.content.Context;

/**
 * Unit conversion for custom views.
 */
public class Util {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
