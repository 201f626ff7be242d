// Stand-in for PageIndicatorView (not served by the registry): a row of dots, the selected one highlighted and
// sliding toward the page being selected.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selection;
    private int selectingPosition;
    private float progress;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // XML attributes only reach View here, so count, colors and sizes come from code alone,
        // unlike the library, which reads its piv_ attributes from the layout.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 6 * density;
        spacing = 8 * density;
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        selection = selectingPosition = Math.min(selection, Math.max(0, this.count - 1));
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setSelection(int position) {
        selection = selectingPosition = Math.max(0, Math.min(position, count - 1));
        progress = 0;
        invalidate();
    }

    /**
     * @param selectingPosition the dot being moved to
     * @param progress          0 to 1; at 1 it is the selection
     */
    public void setProgress(int selectingPosition, float progress) {
        if (count == 0) {
            return;
        }
        this.selectingPosition = Math.max(0, Math.min(selectingPosition, count - 1));
        this.progress = Math.max(0, Math.min(progress, 1));
        if (this.progress >= 1) {
            selection = this.selectingPosition;
            this.progress = 0;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + radius;
        paint.setColor(0x33FFFFFF);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x(i), cy, radius, paint);
        }
        if (count > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x(selection) + (x(selectingPosition) - x(selection)) * progress, cy, radius, paint);
        }
    }

    private float x(int position) {
        return getPaddingLeft() + radius + position * (2 * radius + spacing);
    }
}
