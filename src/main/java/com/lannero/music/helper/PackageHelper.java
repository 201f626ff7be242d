package com.lannero.music.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the installed package's version.
 */
public class PackageHelper {

    /**
     * The versionCode of this app, or 0 when the package can't be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
