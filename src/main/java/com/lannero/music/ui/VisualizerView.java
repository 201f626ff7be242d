/*
 * Draws a waveform line from the latest byte array passed to updateVisualizer, which stores it and
 * schedules a redraw. onDraw plots every eighth byte: x is spread evenly across the width, and y
 * is offset from the vertical centre by the byte's signed value. It strokes the segments with one
 * blue, anti-aliased 8-pixel paint, reusing its point buffer and rectangle from frame to frame.
 */
package com.lannero.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
    private byte[] mBytes;
    /**
     * Float buffer for Canvas.drawLines, four floats per segment; it only grows, to four times the
     * byte count, and is reused while it is large enough.
     */
    private float[] mPoints;
    private Rect mRect = new Rect();
    /**
     * Sampling stride: only bytes at indices 0, 8, 16, ... are plotted, and the point cursor idx
     * also moves by this amount on each step.
     */
    private static final int fftInterval = 8;
    private Paint mForePaint = new Paint();
    private boolean mFirst = true;

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBytes = null;

        mForePaint.setStrokeWidth(8f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));
    }

    /**
     * Keeps the caller's array reference, not a copy, so later changes to it show on the next
     * draw; a null argument leaves the next draw empty.
     */
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBytes == null)
            return;

        if (mPoints == null || mPoints.length < mBytes.length * 4)
            mPoints = new float[mBytes.length * 4];

        mRect.set(0, 0, getWidth(), getHeight());
        int idx = 0;
        // Each sample step contributes one line segment (4 floats), the next segment reuses the previous end point.
        for (int i = 0; i < mBytes.length - 1; i = i + fftInterval) {
            // Pixel math is float: width/(n-1) and height/128 keep their fractions. With height 256 and
            // byte 64, y = 128 + 64*2 = 256.
            mPoints[idx] = (float) mRect.width() / (mBytes.length - 1) * i;
            if (mBytes[i] != 0) {
                mPoints[idx + 1] = mRect.height() / 2 + mBytes[i] * (mRect.height() / 128f);
            } else {
                mPoints[idx + 1] = mRect.height() / 2;
            }
            // Because idx advances 8 floats per step, each step owns two segments. The one at idx
            // runs from this sample to the next. The slot at idx-4 joins the previous step's end
            // point (idx-6, idx-5) to this step's start. The first step has no previous point.
            if (idx != 0) {
                mPoints[idx - 4] = mPoints[idx - 6];
                mPoints[idx - 3] = mPoints[idx - 5];
                mPoints[idx - 2] = mPoints[idx];
                mPoints[idx - 1] = mPoints[idx + 1];
            }

            // The last step ends at the right edge on the centre line instead of reading past the
            // array. Example: with 20 bytes the steps are i = 0, 8 and 16, and at i = 16, 24 >=
            // 20.
            if (i + fftInterval >= mBytes.length) {
                mPoints[idx + 2] = mRect.width();
                mPoints[idx + 3] = mRect.height() / 2;
            } else {
                mPoints[idx + 2] = (float) mRect.width() / (mBytes.length - 1) * (i + fftInterval);
                if (mBytes[i + fftInterval] != 0) {
                    mPoints[idx + 3] = mRect.height() / 2 + mBytes[i + fftInterval] * (mRect.height() / 128f);
                } else {
                    mPoints[idx + 3] = mRect.height() / 2;
                }
            }
            idx += fftInterval * 1;

        }

        // After k steps idx is 8k and the last float written is at 8k-5, so 8k-4 floats, a
        // multiple of four, are drawn; with zero or one byte the count clamps to 0.
        canvas.drawLines(mPoints, 0, Math.max(idx - 4, 0), mForePaint);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}
