package com.lannero.music.util;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * Whether the device shows an on-screen navigation bar, and its height.
 */
public class NavigationBarUtil {

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = id > 0 && res.getBoolean(id);
        // The emulator property overrides the resource: "1" means hardware keys, "0" a bar.
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String mainKeys = (String) get.invoke(null, "qemu.hw.mainkeys");
            if ("1".equals(mainKeys)) {
                hasNavigationBar = false;
            } else if ("0".equals(mainKeys)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // no such property on this device
        }
        return hasNavigationBar;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
