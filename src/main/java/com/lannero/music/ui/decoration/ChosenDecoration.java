/*
 * Adds a bottom gap below every RecyclerView item except the last, so items are spaced apart with
 * no trailing space after the final one. The gap is converted from dp to pixels once, in the
 * constructor.
 */
package com.lannero.music.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannero.music.util.DensityUtil;

public class ChosenDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = ChosenDecoration.class.getSimpleName();


    private int marginButtom;
    private RecyclerView.Adapter adapter;


    public ChosenDecoration(int marginButtomDp, RecyclerView.Adapter adapter) {
        this.marginButtom = DensityUtil.getInstance().dp2px(marginButtomDp);
        this.adapter = adapter;
    }



    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemCount = adapter.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        outRect.left = 0;
        outRect.top = 0;
        outRect.bottom = 0;
        // The last position is taken from the adapter given to the constructor, not from the
        // parent. Every other item gets the margin.
        if (position != itemCount -1 ) {
            outRect.bottom = marginButtom;
        }else{
            outRect.bottom = 0;
        }
    }
}
