/*
 * A TextView that applies a typeface from TypefaceFactory, adds fake bold when the boxBold XML
 * attribute is set, and can paint a rounded background in a chosen colour under its text. All
 * constructors chain to the three-argument one, which reads the attribute and then sets the
 * typeface. onDraw paints the background before calling super, so the text is drawn on top. The
 * setters only store values and request no redraw.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lannero.music.R;
import com.lannero.music.util.TypefaceFactory;

public class BoxTextView extends AppCompatTextView {
    private boolean mIsRadius = false;
    private int mBgColor = Color.WHITE;
    private boolean isBold;

    /**
     * Reused on every draw to avoid allocating in onDraw. Left and top stay 0, while right and
     * bottom track the view's current size.
     */
    RectF rect = new RectF(0, 0, 0, 0);

    private Typeface mTypeface;


    public BoxTextView(Context context) {
        this(context, null);
    }

    public BoxTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoxTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoxTextView);
        isBold = a.getBoolean(R.styleable.BoxTextView_boxBold, false);
        // Keeps the screen awake while this view's window is visible.
        setKeepScreenOn(true);
        // isBold has already been copied out, so the array can be released before initTypeface
        // runs.
        a.recycle();
        initTypeface();
    }

    private void initTypeface() {
        mTypeface = TypefaceFactory.newInstance(getContext()).createTypeface();
        setTypeface(mTypeface);
        if (isBold) {
            setFakeBoldText();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsRadius) {
            // Rounded background behind the text
            Paint p = getPaint();
            int w = getWidth(), h = getHeight();
            p.setColor(mBgColor);
            rect.right = w;
            rect.bottom = h;
            // The corner radius is 5 pixels on both axes.
            canvas.drawRoundRect(rect, 5, 5, p);
        }
        super.onDraw(canvas);
    }

    public void setIsRadius(boolean b) {
        mIsRadius = b;
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    public void setFakeBoldText() {
        this.getPaint().setFakeBoldText(true);
    }
}
