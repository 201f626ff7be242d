/*
 * Finds each item's offsets from its adapter position. Columns fill top to bottom before the next
 * column starts, so position / spanCount is the column and position % spanCount is the row.
 */
package com.lannero.music.util.itemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps in a horizontally scrolling grid of spanCount rows: divider between columns and between
 * rows, and, with includeEdge (the default), margin before the first and after the last column.
 */
public class GridHoriziontalDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int margin;
    private final int divider;
    private final boolean includeEdge;

    public GridHoriziontalDecoration(int spanCount, int margin, int divider) {
        this(spanCount, margin, divider, true);
    }

    public GridHoriziontalDecoration(int spanCount, int margin, int divider, boolean includeEdge) {
        // At least one row, so the divisions below never divide by zero.
        this.spanCount = Math.max(1, spanCount);
        this.margin = margin;
        this.divider = divider;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int column = position / spanCount;
        // Example: 7 items in 3 rows give a last column of (7-1)/3 = 2. Position 6 is column 2,
        // row 0, so it gets divider on the left, margin on the right and no top gap.
        int lastColumn = (count - 1) / spanCount;
        int row = position % spanCount;
        outRect.left = column == 0 ? (includeEdge ? margin : 0) : divider;
        outRect.right = column == lastColumn && includeEdge ? margin : 0;
        outRect.top = row == 0 ? 0 : divider;
    }
}
