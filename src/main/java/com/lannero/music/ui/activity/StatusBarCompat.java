package com.lannero.music.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar. From Lollipop the window's status bar colour is set; on KitKat a view of
 * the status bar's height, in that colour, is laid over the top of the content.
 */
public class StatusBarCompat {

    private static final String COMPAT_VIEW_TAG = "statusBarCompat";

    public static void compat(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            View statusBarView = content.findViewWithTag(COMPAT_VIEW_TAG);
            if (statusBarView == null) {
                statusBarView = new View(activity);
                statusBarView.setTag(COMPAT_VIEW_TAG);
                content.addView(statusBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(activity)));
            }
            statusBarView.setBackgroundColor(statusColor);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
