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

    /**
     * A version name as one number that orders versions part by part: "1.3.8" gives 1003008 and
     * "1.4" gives 1004000. The first three parts count, each below 1000.
     */
    public static int versionNumber(String version) {
        String[] parts = version.split("\\.");
        int number = 0;
        for (int i = 0; i < 3; i++) {
            number = number * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
        }
        return number;
    }
}
