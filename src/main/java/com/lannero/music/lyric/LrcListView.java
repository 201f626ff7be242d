package com.lannero.music.lyric;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Plain (untimed) lyrics, one row per line, scrolled by hand. Rows are not selectable, so the
 * list has no dividers and no selector.
 */
public class LrcListView extends ListView {

    public LrcListView(Context context) {
        this(context, null);
    }

    public LrcListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LrcListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDivider(null);
        setDividerHeight(0);
        setSelector(android.R.color.transparent);
        setCacheColorHint(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
    }
}
