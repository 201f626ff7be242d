/*
 * Each getView call builds a new FrameLayout with a centre-cropped image filling it and, only when
 * a description is given, a title band anchored to its bottom; bindEventAndShow then wires the tap
 * and starts the image load.
 */
package com.lannero.music.widget.slideview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A slide showing its image full size, with the title, when given, in a dark band at the bottom.
 */
public class TextSliderView extends BaseSliderView {
    private final String mDescription;

    /**
     * With a null description, getView adds no title band.
     */
    public TextSliderView(Context context) {
        this(context, null);
    }

    public TextSliderView(Context context, String description) {
        super(context);
        mDescription = description;
    }

    @Override
    public View getView() {
        FrameLayout root = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!TextUtils.isEmpty(mDescription)) {
            // 8dp converted to pixels is used as the band's padding.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
            TextView title = new TextView(mContext);
            title.setText(mDescription);
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Single line with an end ellipsis keeps the band one line tall, however long the
            // title is.
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setBackgroundColor(0x66000000);
            // Bottom padding leaves room for the page dots.
            title.setPadding(padding, padding, padding, padding * 2);
            root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The root, not the image, takes the click, so a tap on the title also reports this slide.
        bindEventAndShow(root, image);
        return root;
    }
}
