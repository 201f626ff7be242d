package com.lannero.music.util.common;

import java.io.File;

/**
 * File lookups for downloaded music.
 */
public class FileUtils {

    /**
     * The downloaded file at path, or null when it is missing or empty (a broken download).
     */
    public static File getDownloadFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0 ? file : null;
    }
}
