// Stand-in for the playerbase video player library (not served by the registry): library set-up.
package com.kk.taurus.playerbase.config;

import android.content.Context;

public class PlayerLibrary {

    private static Context appContext;

    /**
     * Keeps the application context, which the decoders open network data sources with.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * null until init ran.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
