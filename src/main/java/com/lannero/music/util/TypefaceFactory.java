package com.lannero.music.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the app's box-style text: the light sans-serif family, created once per
 * process and shared.
 */
public class TypefaceFactory {

    private static Typeface sTypeface;

    private TypefaceFactory() {
    }

    public static TypefaceFactory newInstance(Context context) {
        return new TypefaceFactory();
    }

    public Typeface createTypeface() {
        synchronized (TypefaceFactory.class) {
            if (sTypeface == null) {
                sTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            }
            return sTypeface;
        }
    }
}
