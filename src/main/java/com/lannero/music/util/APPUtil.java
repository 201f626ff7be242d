package com.lannero.music.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App package facts.
 */
public class APPUtil {

    /**
     * The versionName ("x.y.z") of this app, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
