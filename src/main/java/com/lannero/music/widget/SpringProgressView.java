/*
 * Draws a horizontal pill-shaped progress bar: a translucent white track, then a fill whose width
 * is currentCount/maxCount of the view. The fill is painted with a two-color gradient chosen by
 * which sixth of the range the progress falls in. onMeasure fixes the height at 15 dp unless an
 * exact size is given, and setCurrentCount clamps the value and redraws.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class SpringProgressView extends View {

    private Paint mPaint;
    private float maxCount;
    private float currentCount;
    private int count = 0; // 渐变颜色数量，0表示无进度
    private int[] colors;
    private int mWidth;
    private int mHeight;
    /**
     * Being static, a palette set through setColor on any instance is used by every instance. A
     * nonzero fill copies two entries starting at band index 0 to 5, so the palette needs at least
     * seven colors.
     */
    private static int[] SECTION_COLORS = {};

    public SpringProgressView(Context context) {
        super(context);
        initView(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh paint on each draw keeps the gradient shader from the last fill from tinting the
        // track.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // A corner radius of half the height rounds the ends fully, e.g. a 45 px height gives
        // radius 22.
        int rect = mHeight / 2;

        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(100);

        RectF backRect = new RectF(1, 1, mWidth - 1, mHeight - 1);
        canvas.drawRoundRect(backRect, rect, rect, mPaint);

        float pro = currentCount / maxCount;
        RectF rectF = new RectF(1, 1, mWidth * pro, mHeight);
        // With no progress the fill is transparent. Once a nonzero fill has set count to 2, count
        // stays 2, so the shader then uses a zeroed, transparent two-color array instead.
        if (pro == 0) {
            colors = new int[count];
            mPaint.setColor(Color.TRANSPARENT);
        } else {
            colors = new int[count = 2];
            // Each sixth of progress selects the next pair of colors, e.g. 0.4 lies in (2/6, 3/6],
            // so colors 2 and 3 are used.
            if (pro <= 1f / 6f) {
                System.arraycopy(SECTION_COLORS, 0, colors, 0, count);
            } else if (pro <= 2f / 6f && pro > 1f / 6f) {
                System.arraycopy(SECTION_COLORS, 1, colors, 0, count);
            } else if (pro <= 3f / 6f && pro > 2f / 6f) {
                System.arraycopy(SECTION_COLORS, 2, colors, 0, count);
            } else if (pro <= 4f / 6f && pro > 3f / 6f) {
                System.arraycopy(SECTION_COLORS, 3, colors, 0, count);
            } else if (pro <= 5f / 6f && pro > 4f / 6f) {
                System.arraycopy(SECTION_COLORS, 4, colors, 0, count);
            } else if (pro <= 1f && pro > 5f / 6f) {
                System.arraycopy(SECTION_COLORS, 5, colors, 0, count);
            }
        }
        drawRoundRect(canvas, count, pro, rect, rectF, colors);
    }

    private void drawRoundRect(Canvas canvas, int count, float pro, int rect, RectF rectF,
                               int[] colors) {
        if (count != 0) {
            // The gradient spans only the filled width, so the chosen pair stretches across
            // whatever portion is shown.
            Shader linearGradient = new LinearGradient(0, 0, mWidth * pro, mHeight, colors, null,
                    Shader.TileMode.MIRROR);
            mPaint.setShader(linearGradient);
        }
        canvas.drawRoundRect(rectF, rect, rect, mPaint);
    }

    private int dipToPx(int dip) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero, e.g. 15 dp at density 2.75 gives 41.25 + 0.5, truncated to
        // 41.
        return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
    }

    public void setMaxCount(float count) {
        this.maxCount = count;
    }

    public void setCurrentCount(float count) {

        this.currentCount = count > maxCount ? maxCount : count;

        invalidate();
    }

    public void setColor(int[] color) {
        SECTION_COLORS = color;
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            mWidth = widthSize;
        } else {
            mWidth = 0;
        }

        // Wrap-content or unbounded heights get a fixed 15 dp bar, while an unspecified width
        // measures 0.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            mHeight = dipToPx(15);
        } else {
            mHeight = heightSize;
        }

        setMeasuredDimension(mWidth, mHeight);

    }
}
