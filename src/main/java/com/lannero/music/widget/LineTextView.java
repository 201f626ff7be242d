/*
 * Draws one line of text centered in the view, with a horizontal rule on each side. The rules run
 * from the view's padding to the text edge, leaving a gap next to the text. The constructor reads
 * the text, size, colors, stroke width and gap from XML attributes. One paint is shared: it is set
 * to the text color for the text and switched to the line color for the rules.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.util.DensityUtil;

public class LineTextView extends View {
    /**
     * Default text size in dp; it is converted to pixels when read.
     */
    private final float mTextSizeDefValue = 16;

    private Paint mPaint;
    private String mText = "";
    private float mTextSize = mTextSizeDefValue,//默认字体大小
            mLineSize = 2;
    private int mTextColor = 0xffffffff,//默认字体颜色
            mLineColor = 0xffffffff;
    private float mTextLrPadding = 0;
    private float mPaintStrokeWidth = -1;

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LineTextView);
        try {
            String text = array.getString(R.styleable.LineTextView_lineText);
            if (text != null) {
                mText = text;
            }
            // Without the attribute, the size is 16dp converted to pixels.
            mTextSize = array.getDimension(R.styleable.LineTextView_lineTextSize, DensityUtil.getInstance().dp2px(getContext(), mTextSizeDefValue));
            mTextColor = array.getColor(R.styleable.LineTextView_lineTextColor, Color.WHITE);
            mLineColor = array.getColor(R.styleable.LineTextView_lineColor, Color.WHITE);
            mPaintStrokeWidth = array.getDimension(R.styleable.LineTextView_lineWidth, DensityUtil.getInstance().dp2px(getContext(), mLineSize));
            // The default here is mLineSize unconverted, i.e. 2px.
            mTextLrPadding = array.getDimension(R.styleable.LineTextView_lineTextPadding, mLineSize);
        } finally {
            array.recycle();
        }

        initialize();
    }

    private void initialize() {
        mPaint = new Paint(0);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColor);
        mPaint.setStrokeWidth(mPaintStrokeWidth);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Set on every draw before the text is drawn.
        mPaint.setLinearText(true);
        mPaint.setColor(mTextColor);

        mPaint.getFontMetrics();
        int preferredWidth = canvas.getWidth();
        int preferredHeight = canvas.getHeight();

        float textWidth = mPaint.measureText(mText);
        float x = preferredWidth / 2;
        float y = preferredHeight / 2;
        // 计算基准线
        float baseLine = y - (mPaint.descent() + mPaint.ascent()) / 2;
        // 居中画字
        canvas.drawText(mText, x, baseLine, mPaint);

        mPaint.setColor(mLineColor);
        // Example: width 300, text width 100 and gap 4 make the left rule end at x 96 and the
        // right rule start at x 204.
        canvas.drawLine(getPaddingLeft(), y, x - textWidth / 2 - mTextLrPadding, y, mPaint);
        canvas.drawLine(x + textWidth / 2 + mTextLrPadding, y, getWidth() - getPaddingRight(), y, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses default measurement; the drawing adapts to whatever size results.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
