package com.lannero.music.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds a background that reacts to touch: the given drawable normally, one colour while
 * selected and another while pressed.
 */
public class ImageSelector {

    public static Drawable drawSelector(Context context, Drawable normal, int selectedColor, int pressedColor) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        selector.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
