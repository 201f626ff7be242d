/*
 * Feeds a cover-flow gallery that appears endless: getCount reports Integer.MAX_VALUE, and every
 * position is folded back onto the real contents list by modulo. getCoverFlowItem loads each cover
 * into a square ImageView half the screen width. getMiddlePosition gives a start index far from
 * both ends, so the gallery can scroll either way.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.Content;
import com.lannero.music.util.DensityUtil;
import com.lannero.music.widget.fancycoverflow.FancyCoverFlow;
import com.lannero.music.widget.fancycoverflow.FancyCoverFlowAdapter;

import java.util.List;

/**
 * 功能 循环滚动的Adapter。
 */

public class MyFancyCoverLoopFlowAdapter extends FancyCoverFlowAdapter {
    private Context context;
    private List<Content> contents;
    
    public MyFancyCoverLoopFlowAdapter(Context context, List<Content> contents) {
        this.context = context;
        this.contents = contents;
    }
    
    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        ImageView imageView;
        // A reused view is cast straight to ImageView; this method only ever returns ImageViews,
        // so the cast holds.
        if (reuseableView != null) {
            imageView = (ImageView) reuseableView;
        } else {
            imageView = new ImageView(viewGroup.getContext());
        }

        // Half the screen width in pixels, e.g. a width of 1080 gives a 540 by 540 cover. The same
        // size is used for the resize and for the layout params.
        int imageSize = DensityUtil.getInstance().getMetric().widthPixels / 2;
        PicassoHelper.with()
                .load(contents.get(getActualPosition(i)).getImgUrl() + "@!520")
                .placeholder(R.drawable.album_cover_whole_default)
                .error(R.drawable.album_cover_whole_default)
                .centerInside()
                .resize(imageSize, imageSize)
                .into(imageView);

        FancyCoverFlow.LayoutParams layoutParams = new FancyCoverFlow.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }
    
    @Override
    public Content getItem(int i) {
        // the adapter loops endlessly, so wrap the position around the real contents
        return contents.get(i % contents.size());
    }
    
    @Override
    public long getItemId(int i) {
        // wrapped position, see getItem
        return i % contents.size();
    }
    
    public int getActualItemCount() {
        return contents.size();
    }
    
    /**
     * Only positions at or past the size are folded, e.g. 7 with five items gives 2. An empty list
     * makes the modulo divide by zero.
     */
    public int getActualPosition(int position) {
        if (position >= getActualItemCount()) {
            position = position % getActualItemCount();
        }
        
        return position;
    }
    
    /**
     * Works out to 536870911 + 536870912 = 1073741823. The first item shown is that value modulo
     * the real item count, so it depends on the list size.
     */
    public int getMiddlePosition() {
        // half of Integer.MAX_VALUE, so position + offset cannot overflow
        int size = Integer.MAX_VALUE / 2;
        
        // making center
        int offset = size / 2;
        
        size = size + 1;
        
        int middle = size / 2;
        return offset + middle;
    }
    
    @Override
    public int getCount() {
        // The reported count is never the real size; getActualItemCount returns that.
        return Integer.MAX_VALUE;
    }
}
