package com.lannero.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.util.DensityUtil;

/**
 * The player's progress ring. From 12 o'clock clockwise it draws the cached part and the played
 * part over a faint track, with a round thumb at the play position. Dragging the thumb along the
 * ring reports the progress under the finger with action 2 while moving and action 1 on release.
 */
public class CircularSeekBar extends View {
    public static final float DEFAULT_RING_WIDTH = 3f;                 // dp
    /**
     * Actions passed to OnMovedByFingerListener.
     */
    public static final int ACTION_RELEASE = 1;
    public static final int ACTION_MOVING = 2;
    private static final int START_ANGLE = 270;

    private float ringWidth;
    private float thumbRadius;
    private float cx, cy, radius;
    private final RectF rect = new RectF();

    private long maxProgress;
    private long progress;
    /**
     * Sweep of the played part, 0..360.
     */
    private float angle;
    private float cachedPercent;
    private boolean isDragging;
    private float pointX, pointY;

    private Paint trackPaint, cachePaint, progressPaint, pointPaint;
    private OnMovedByFingerListener movedByFingerListener;

    public CircularSeekBar(Context context) {
        this(context, null, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar, defStyleAttr, 0);
        // Index 0 of the CircularSeekBar styleable is the ring width.
        ringWidth = a.getDimensionPixelSize(R.styleable.CircularSeekBar_ringWidth, DensityUtil.getInstance().dp2px(DEFAULT_RING_WIDTH));
        a.recycle();
        thumbRadius = ringWidth * 2;

        trackPaint = newRingPaint(Color.parseColor("#33FFFFFF"));
        cachePaint = newRingPaint(Color.parseColor("#66FFFFFF"));
        progressPaint = newRingPaint(ContextCompat.getColor(context, R.color.colorHightLight));
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(progressPaint.getColor());
    }

    private Paint newRingPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        return paint;
    }

    public interface OnMovedByFingerListener {
        void onMovedByFinger(CircularSeekBar seekBar, long newProgress, int seekBarAction);
    }

    public void setMovedByFingerListener(OnMovedByFingerListener listener) {
        this.movedByFingerListener = listener;
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Sets the play position; the played arc follows unless the user is dragging the thumb.
     */
    public void setProgress(long progress) {
        this.progress = progress;
        if (!isDragging && maxProgress > 0) {
            angle = clampAngle(progress * 360f / maxProgress);
        }
    }

    /**
     * Sets the played sweep directly (0 empties the ring) and the progress that matches it.
     */
    public void setAngle(float angle) {
        this.angle = clampAngle(angle);
        progress = maxProgress > 0 ? (long) (maxProgress * this.angle / 360f) : 0;
    }

    /**
     * Percent (0..100) of the track that is cached.
     */
    public void setCachedPercent(float cachedPercent) {
        this.cachedPercent = Math.max(0, Math.min(100, cachedPercent));
        invalidate();
    }

    /**
     * Moves the thumb to the end of the played arc and redraws.
     */
    public void movePointByCurrentProgress() {
        double rad = Math.toRadians(START_ANGLE + angle);
        pointX = (float) (cx + radius * Math.cos(rad));
        pointY = (float) (cy + radius * Math.sin(rad));
        invalidate();
    }

    private static float clampAngle(float angle) {
        return Math.max(0, Math.min(360, angle));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cx = w / 2f;
        cy = h / 2f;
        radius = Math.max(0, Math.min(w, h) / 2f - thumbRadius);
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        movePointByCurrentProgress();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        canvas.drawArc(rect, START_ANGLE, cachedPercent * 3.6f, false, cachePaint);
        canvas.drawArc(rect, START_ANGLE, angle, false, progressPaint);
        canvas.drawCircle(pointX, pointY, thumbRadius, pointPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring (within three thumb radii) starts a drag.
                float distance = (float) Math.hypot(x - cx, y - cy);
                if (!isEnabled() || maxProgress <= 0 || Math.abs(distance - radius) > thumbRadius * 3) {
                    return false;
                }
                isDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveByFinger(x, y, ACTION_MOVING);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    moveByFinger(x, y, ACTION_MOVING);
                }
                return isDragging;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    moveByFinger(x, y, ACTION_RELEASE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // No seek: the thumb goes back to the play position.
                if (isDragging) {
                    isDragging = false;
                    setProgress(progress);
                    movePointByCurrentProgress();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveByFinger(float x, float y, int action) {
        float touchAngle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx)) - START_ANGLE;
        while (touchAngle < 0) {
            touchAngle += 360;
        }
        angle = clampAngle(touchAngle);
        movePointByCurrentProgress();
        if (movedByFingerListener != null) {
            movedByFingerListener.onMovedByFinger(this, (long) (maxProgress * angle / 360f), action);
        }
    }
}
