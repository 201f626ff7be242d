/*
 * Recolours the titles of the menu items with the given ids by rebuilding each title as a copy of
 * its text coloured with a foreground span.
 */
package com.lannero.music.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Colours the titles of menu items.
 */
public class MenuUtil {

    public static void changeItemColor(int[] itemIds, Menu menu, int color) {
        for (int id : itemIds) {
            MenuItem item = menu.findItem(id);
            // Ids not found in this menu, and items without a title, are skipped rather than
            // failing.
            if (item == null || item.getTitle() == null) {
                continue;
            }
            SpannableString title = new SpannableString(item.getTitle().toString());
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(title);
        }
    }
}
