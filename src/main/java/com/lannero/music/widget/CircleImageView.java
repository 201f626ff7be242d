/*
 * The circle is rebuilt on each size change as a path whose inverse fill covers everything outside
 * it. Each draw renders the usual image into an offscreen layer and then clears that outside area.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to the largest circle that fits its content area. The image is drawn
 * as ImageView draws it (scale type included), then everything outside the circle is cleared.
 */
public class CircleImageView extends ImageView {
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutside = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Inverse winding makes drawing the path fill the area outside the circle, not the circle
        // itself.
        mOutside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float contentW = w - getPaddingLeft() - getPaddingRight();
        float contentH = h - getPaddingTop() - getPaddingBottom();
        mOutside.reset();
        // The radius is half the shorter content side, so a 200 by 120 content area gets a
        // 60-pixel circle; padding larger than the view brings it down to 0.
        mOutside.addCircle(getPaddingLeft() + contentW / 2f, getPaddingTop() + contentH / 2f,
                Math.max(0, Math.min(contentW, contentH) / 2f), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer lets CLEAR erase only this view's pixels; without it the clear would
        // punch through to whatever lies beneath the view.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawPath(mOutside, mClearPaint);
        canvas.restoreToCount(saved);
    }
}
