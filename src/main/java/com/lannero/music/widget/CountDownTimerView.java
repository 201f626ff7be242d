/*
 * Draws a circular countdown dial: a grey ring, a red arc starting at 12 o'clock whose sweep is
 * progress/total of a full turn, an arrow riding the end of the arc, and a clock-hand icon in the
 * centre that turns with it. onMeasure sizes the ring from the smaller side and the arrow bitmap.
 * onDraw turns mProgress and mTotal into an angle, and dragging near the ring converts the touch
 * angle back into a progress value snapped to 6-degree steps. Until setTotal gives a non-zero
 * total, the arc has zero sweep. The listener hears every move and, on release after a drag, the
 * final value.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.util.Util;

public class CountDownTimerView extends View {
    private final static String TAG = CountDownTimerView.class.getSimpleName();

    /**
     * 圆的宽度，默认是4dp
     */
    private float mRingWidth = 4f;
    /**
     * 进度背景色
     */
    private Paint mCirclePaint;
    /**
     * 当前进度的color
     */
    private Paint mPaint;
    /**
     * 扇形区域
     */
    private RectF mRectF;
    /**
     * 外环半径
     */
    private float mOuterRadius;
    /**
     * 内部的半径
     */
    private float mInnerRadius;
    /**
     * 重心(x,y)
     */
    private float mCx, mCy;
    /**
     * 圆最左边的位置距离原点的距离
     */
    private float mLeft;
    /**
     * 圆最右边的位置距离原点的距离
     */
    private float mRight;
    /**
     * 圆最上边的位置距离原点的距离
     *
     */
    private float mTop;
    /**
     * 圆最下边的位置距离原点的距离
     */
    private float mBottom;
    /**
     * 开始的角度
     */
    private int mStartAngle = 270;
    /**
     * 控件的宽和高
     */
    private float mWidth, mHeight;
    /**
     * 按下的位置
     */
    private float mDownX, mDownY;
    /**
     * 当前的进度
     */
    private float mProgress;
    /**
     * 总的进度
     */
    private float mTotal;
    /**
     * 滚动的位图
     */
    private Bitmap mArrowBitmap;
    /**
     * 闹钟钟摆图标
     */
    private Bitmap mClockHandBitmap;
    /**
     * 判断触摸点是否在圆环上时允许的误差
     */
    private float adjustmentFactor = 100f;
    /**
     * Called from onTouchEvent; it may stay null.
     */
    private OnSeekChangeListener mOnSeekChangeListener;
    private PaintFlagsDrawFilter mBitmapFilter;

    public CountDownTimerView(Context context) {
        super(context);
        init(null, 0);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CountDownTimerView, defStyle, 0);
        a.recycle();

        // Both paints stroke at 4dp converted to pixels; only the progress paint has round caps,
        // so only the red arc has rounded ends.
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(Util.dip2px(getContext(),mRingWidth));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(0xffe4e4e4);
        mCirclePaint.setStrokeWidth(Util.dip2px(getContext(),mRingWidth));
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        mRectF = new RectF();

        // Both icons must be bitmap drawables, because they are cast to BitmapDrawable.
        mArrowBitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_clock_arrow)).getBitmap();
        mClockHandBitmap = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_clock_hand)).getBitmap();

        // Filters bitmaps when the canvas rotates them in onDraw, so the turned icons are
        // smoothed.
        mBitmapFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // The ring fits the smaller side. Example: a 300x400 px view with a 30 px tall arrow gives
        // dimension 300, outer radius 150 - 15 = 135, inner radius 135 - 30 = 105, centre (150,
        // 200) and arc bounds 15..285 by 65..335. With an odd arrow height, the int division drops
        // the half pixel: 25 gives 12.
        float dimension = mWidth > mHeight ? mHeight : mWidth;

        //外圆半径需减去箭头图片高度的一半
        mOuterRadius = dimension / 2 - mArrowBitmap.getHeight() / 2;
        //内圆大小为外圆大小减去箭头高度
        mInnerRadius = mOuterRadius - mArrowBitmap.getHeight() / 2 * 2;

        mCx = mWidth / 2;
        mCy = mHeight / 2;

        mLeft = mCx - mOuterRadius;
        mRight = mCx + mOuterRadius;
        mTop = mCy - mOuterRadius;
        mBottom = mCy + mOuterRadius;

        mRectF.set(mLeft, mTop, mRight, mBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The sweep comes next. Example: total 60 and progress 15 give round(15/60*360) = 90, a
        // quarter turn; a zero total yields 0 instead of dividing by zero.
        canvas.setDrawFilter(mBitmapFilter);
        //当前的角度= 当前进度/总进度*360
        float progress = mTotal != 0 ? Math.round(mProgress / mTotal * 360) : 0;

        // Start angle 270 is 12 o'clock in Canvas's clockwise-from-3-o'clock convention, so the
        // red arc grows clockwise from the top over the grey ring.
        canvas.save();
        //绘制灰色圆环背景色
        canvas.drawCircle(mCx, mCy, mOuterRadius, mCirclePaint);
        //根据起始角度和当前进度所对应的角度来划弧
        canvas.drawArc(mRectF, mStartAngle, progress, false, mPaint);
        canvas.restore();

        //绘制图标
        canvas.save();
        //旋转当前所经过的角度
        canvas.rotate(progress, mCx, mCy);
        //绘制头部图标
        canvas.drawBitmap(mArrowBitmap, mCx - mArrowBitmap.getWidth() / 2, mTop - mArrowBitmap.getHeight() / 2, mPaint);

        //绘制中间闹钟钟摆图标
        canvas.drawBitmap(mClockHandBitmap, mWidth / 2 - mClockHandBitmap.getWidth() / 2, mHeight / 2 - mClockHandBitmap.getHeight() / 2, mPaint);
        // Restoring ends the rotation that carried the arrow, drawn at the ring's top, to the end
        // of the arc and turned the centre hand by the same angle.
        canvas.restore();

    }

    /**
     * Stored as a float and does not redraw, so set it before setProgress.
     */
    public void setTotal(long total) {
        mTotal = total;
    }

    /**
     * Progress uses the same units as the total; invalidate schedules onDraw.
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float curX = event.getX();
        float curY = event.getY();
        // Every event is consumed (the method returns true), so parents never receive this
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                mDownX = curX;
                mDownY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                //移动
                if (isInRingRange(curX, curY)) {
                    move(curX, curY, false);
                }
                // The listener is called on every move with isMove true, even when the finger is
                // outside the ring band and the progress didn't change.
                if (mOnSeekChangeListener != null){
                    mOnSeekChangeListener.onSeekChange(mProgress, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                //松开手
                move(curX, curY, true);
                // A tap moves nothing: only a drag sets the timer.
                if (mOnSeekChangeListener != null && (curX != mDownX || curY != mDownY)){
                    mOnSeekChangeListener.onSeekChange(mProgress, false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 判断坐标是是否在进度条的范围内
     */
    private boolean isInRingRange(float curX, float curY) {
        // Accepts a wide band around the ring. With the example radii 135 and 105 and the 100 px
        // factor, distances from 5 to 235 px count, which covers almost the whole disc except its
        // very centre.
        float distance = (float)Math.sqrt(Math.pow(curX - mCx, 2) + Math.pow(curY - mCy, 2));
        return distance < mOuterRadius + adjustmentFactor && distance > mInnerRadius - adjustmentFactor;
    }

    /**
     * 根据触摸点计算角度，并对齐到最近的6度倍数
     */
    private void move(float x, float y, boolean up) {
        // On release nothing is recomputed; the value from the last move stands and the view only
        // redraws.
        if (!up) {
            //方向变化角度
            float degrees = (float)(Math.toDegrees(Math.atan2(x - mCx, mCy - y)) + 360f);
            // atan2(dx, cy - y) measures clockwise from 12 o'clock because screen y grows
            // downward; adding 360 before the modulo maps the -180..180 result into 0..360.
            degrees %= 360f;
            if (degrees < 0.0f) {
                degrees = (float) (degrees + 6.283185307179586);
            }
            // Rounding and then snapping to 6 degrees gives 60 steps per turn. Example: 124 has
            // residue 4 and goes up to 126; 123 has residue 3 and drops to 120; 358 goes up to
            // 360, a full turn.
            degrees = Math.round(degrees);
            //当前角度对6取余
            int residue = (int)degrees % 6;
            //余数大于3进位，否则舍去
            if (residue > 3) {
                degrees = degrees + (6 - residue);
            } else {
                degrees = degrees - residue;
            }
            //得到新的进度,需要重绘
            setProgress(getProgressByDegrees(degrees));
        } else {
            //绘制
            invalidate();
        }
    }

    /**
     * 计算出进度
     */
    private float getProgressByDegrees(float targetdegrees) {
        // Example: a total of 3600 at 126 degrees gives 0.35 * 3600 = 1260.
        float currentDegrees = targetdegrees / 360;
        return Math.round(mTotal * currentDegrees);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener){
        mOnSeekChangeListener = onSeekChangeListener;
    }
    /**
     * isMove is true while dragging and false for the final value on release.
     */
    public interface OnSeekChangeListener{
        void onSeekChange(float progress, boolean isMove);
    }

}
