package com.lannero.music.util.itemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * space pixels between neighbouring items of a horizontal list (none before the first).
 */
public class HoriziontalDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public HoriziontalDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = parent.getChildAdapterPosition(view) > 0 ? space : 0;
    }
}
