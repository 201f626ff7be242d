package com.lannero.music.util.common;

import com.lannero.music.app.AppContext;

import java.io.File;

/**
 * Where cached files live: under the app's home folder, or its cache dir before that is set.
 */
public class StorageUtils {

    private static final String LYRIC_FOLDER = "cache/lyric";

    /**
     * The lyric cache file of that name; its folder is created, the file itself may not exist.
     */
    public static File getLyricCacheFile(String fileName) {
        File dir = AppContext.homeDir != null ? new File(AppContext.homeDir, LYRIC_FOLDER)
                : new File(AppContext.getMyContext().getCacheDir(), "lyric");
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
