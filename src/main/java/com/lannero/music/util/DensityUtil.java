package com.lannero.music.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lannero.music.app.AppContext;

/**
 * dp to pixel conversion with the app's display metrics.
 */
public class DensityUtil {

    private static DensityUtil instance;

    public static synchronized DensityUtil getInstance() {
        if (instance == null) {
            instance = new DensityUtil();
        }
        return instance;
    }

    public DisplayMetrics getMetric() {
        Context context = AppContext.getMyContext();
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public int dp2px(float dp) {
        return (int) (dp * getMetric().density + 0.5f);
    }

    public int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
