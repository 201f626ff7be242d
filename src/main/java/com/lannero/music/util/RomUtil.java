/*
 * Reports MIUI by reading one system property through reflection on android.os.SystemProperties.
 */
package com.lannero.music.util;

import java.lang.reflect.Method;

/**
 * Detects vendor ROMs by their system properties.
 */
public class RomUtil {

    public static boolean isMiui() {
        return !getSystemProperty("ro.miui.ui.version.name").isEmpty();
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
