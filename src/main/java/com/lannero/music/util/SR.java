package com.lannero.music.util;

import android.content.res.Resources;

import com.lannero.music.app.AppContext;

/**
 * The application's resources, for code without a context at hand.
 */
public class SR {

    public static Resources getResources() {
        return AppContext.getMyContext().getResources();
    }
}
