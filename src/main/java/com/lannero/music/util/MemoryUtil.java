package com.lannero.music.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Size of the storage the downloads go to: external storage when mounted, else internal data.
 */
public class MemoryUtil {

    private static File root() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
    }

    /** Total bytes. */
    public static long getSDCardTotal() {
        StatFs stat = new StatFs(root().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /** Free bytes available to the app. */
    public static long getSDCardAvailable() {
        StatFs stat = new StatFs(root().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
