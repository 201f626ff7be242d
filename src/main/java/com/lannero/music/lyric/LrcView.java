/*
 * Draws timed lyric rows centred on the current position and keeps the highlight on the row
 * playing now. setLrcRows replaces the rows and resets all scroll state. seekTo picks the row for
 * a playback time and either animates mOffsetRows towards it or jumps there. onDraw places each
 * row by its distance from mOffsetRows. While the user drags, mIsDragging blocks seekTo and
 * mOffsetRows follows the finger; on release the row nearest the centre becomes current and its
 * start time goes to the OnSeekToListener.
 */
package com.lannero.music.lyric;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lannero.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Timed lyrics that follow the player. The current row is highlighted and kept at the vertical
 * centre. In a lyric page (isPageLyric), dragging up or down scrolls the rows and shows a guide
 * line with the time of the row under it; lifting the finger seeks there through the
 * OnSeekToListener. A swipe to the right is reported to an OnRightDragListener context (the
 * player closes the lyric page with it). The font follows a scaling factor of 0.5 to 1.5.
 */
public class LrcView extends View {
    private static final float MIN_SCALING_FACTOR = 0.5f;
    private static final float MAX_SCALING_FACTOR = 1.5f;
    private static final long SCROLL_DURATION = 300;

    /**
     * Set when the view fills a lyric page; only then does it take touches.
     */
    public boolean isPageLyric;

    /**
     * Expected sorted by start time, as rowAt stops at the first row that starts later; the list
     * is kept as passed, not copied.
     */
    private List<LrcRow> mLrcRows = new ArrayList<>();
    /**
     * Index of the highlighted row; mOffsetRows moves towards it but can lag behind it during an
     * animation or a drag.
     */
    private int mCurRow;
    /**
     * The row shown at the vertical centre, fractional while scrolling.
     */
    private float mOffsetRows;
    private float mCurScalingFactor = 1.0f;
    private final float mBaseTextSize;
    private final float mPadding;

    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSeekLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Non-null only while a scroll animation runs; seekTo reads this to tell an animation in
     * flight from a finished one.
     */
    private ValueAnimator mScrollAnimator;
    private final int mTouchSlop;
    /**
     * Down position, used to tell a vertical drag from a right swipe, and the last Y, used for the
     * per-move scroll step.
     */
    private float mDownX, mDownY, mLastY;
    /**
     * While true, playback updates are ignored so they do not pull the rows away from the finger.
     */
    private boolean mIsDragging;

    private OnSeekToListener mOnSeekToListener;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBaseTextSize = getResources().getDimension(R.dimen.size_word);
        // Horizontal margin equal to one unscaled text size, used for the text width and the guide
        // line ends.
        mPadding = mBaseTextSize;
        mNormalPaint.setColor(Color.parseColor("#99FFFFFF"));
        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mHighlightPaint.setColor(ContextCompat.getColor(context, R.color.colorHightLight));
        mHighlightPaint.setTextAlign(Paint.Align.CENTER);
        mSeekLinePaint.setColor(Color.WHITE);
        mSeekLinePaint.setStrokeWidth(1);
        applyTextSize();
    }

    public interface OnSeekToListener {
        void onSeekTo(int progress);
    }

    public interface OnRightDragListener {
        void onRightDrag();
    }

    public void setOnSeekToListener(OnSeekToListener onSeekToListener) {
        mOnSeekToListener = onSeekToListener;
    }

    public void setLrcRows(List<LrcRow> lrcRows) {
        stopScroll();
        // A null list becomes an empty one, so later code only needs isEmpty checks and never a
        // null check.
        mLrcRows = lrcRows == null ? new ArrayList<LrcRow>() : lrcRows;
        mCurRow = 0;
        mOffsetRows = 0;
        mIsDragging = false;
        invalidate();
    }

    public void reset() {
        setLrcRows(null);
    }

    /**
     * Moves the highlight to the row playing at progress ms. Following normal playback the rows
     * scroll smoothly; a seek made by the user jumps. Ignored while the user drags the lyrics.
     */
    public void seekTo(int progress, boolean fromSeekBar, boolean fromSeekBarByUser) {
        if (mLrcRows.isEmpty() || mIsDragging) {
            return;
        }
        int row = rowAt(progress);
        // Nothing to do when the row is unchanged and either an animation already heads there or
        // the view already rests on it.
        if (row == mCurRow && (mScrollAnimator != null || mOffsetRows == row)) {
            return;
        }
        mCurRow = row;
        // Only a seek-bar update not made by the user scrolls smoothly; every other call stops any
        // animation and jumps straight to the row.
        if (fromSeekBar && !fromSeekBarByUser) {
            smoothScrollTo(row);
        } else {
            stopScroll();
            mOffsetRows = row;
            invalidate();
        }
    }

    public void setLrcScalingFactor(float scalingFactor) {
        // Clamped to 0.5 to 1.5; for example 2.0 becomes 1.5 and 0.2 becomes 0.5.
        mCurScalingFactor = Math.max(MIN_SCALING_FACTOR, Math.min(MAX_SCALING_FACTOR, scalingFactor));
        applyTextSize();
        invalidate();
    }

    public float getmCurScalingFactor() {
        return mCurScalingFactor;
    }

    /**
     * The last row starting at or before time; row 0 before the first one starts.
     */
    private int rowAt(int time) {
        // Rows at 0, 5000 and 12000 ms with time 7000 give row 1; time 1000 with a first row at
        // 3000 gives row 0.
        int row = 0;
        for (int i = 0; i < mLrcRows.size(); i++) {
            if (mLrcRows.get(i).getTime() <= time) {
                row = i;
            } else {
                break;
            }
        }
        return row;
    }

    private void applyTextSize() {
        float size = mBaseTextSize * mCurScalingFactor;
        mNormalPaint.setTextSize(size);
        mHighlightPaint.setTextSize(size);
        // The guide-line time label is drawn at three quarters of the lyric size.
        mSeekLinePaint.setTextSize(size * 0.75f);
    }

    private float rowHeight() {
        // Each row takes twice the scaled text size; base 16 px at factor 1.0 gives 32 px per row.
        return mBaseTextSize * mCurScalingFactor * 2;
    }

    private void smoothScrollTo(int row) {
        stopScroll();
        // Starts from the current, possibly fractional, offset, so a scroll interrupted part-way
        // continues smoothly from where it was.
        mScrollAnimator = ValueAnimator.ofFloat(mOffsetRows, row);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffsetRows = (Float) animation.getAnimatedValue();
                // Clears the field on the last frame so seekTo no longer treats the scroll as in
                // progress.
                if (animation.getAnimatedFraction() >= 1f) {
                    mScrollAnimator = null;
                }
                invalidate();
            }
        });
        mScrollAnimator.start();
    }

    private void stopScroll() {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it does not keep updating the offset and invalidating after the
        // view leaves the window.
        stopScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLrcRows.isEmpty()) {
            return;
        }
        float rowHeight = rowHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float maxWidth = getWidth() - 2 * mPadding;
        for (int i = 0; i < mLrcRows.size(); i++) {
            // Row i sits (i - mOffsetRows) row heights from the centre: height 400, offset 2.5,
            // row 3 and row height 32 give y = 200 + 0.5 * 32 = 216.
            float y = centerY + (i - mOffsetRows) * rowHeight;
            // Rows more than one row height outside the view are skipped and not drawn.
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            Paint paint = i == mCurRow ? mHighlightPaint : mNormalPaint;
            drawFitted(canvas, mLrcRows.get(i).getContent(), centerX, y, maxWidth, paint);
        }
        if (mIsDragging) {
            // Guide line through the centre, with the time of the row it points at.
            LrcRow row = mLrcRows.get(seekRow());
            canvas.drawLine(mPadding, centerY, getWidth() - mPadding, centerY, mSeekLinePaint);
            canvas.drawText(row.getTimeStr(), mPadding, centerY - mSeekLinePaint.descent() - 4, mSeekLinePaint);
        }
    }

    /**
     * Draws text centred on (x, y), shrinking it to fit maxWidth.
     */
    private void drawFitted(Canvas canvas, String text, float x, float y, float maxWidth, Paint paint) {
        float size = paint.getTextSize();
        float width = paint.measureText(text);
        // A line wider than the space is shrunk in proportion: width 300 against maxWidth 200
        // draws at two thirds of the size.
        if (width > maxWidth && maxWidth > 0) {
            paint.setTextSize(size * maxWidth / width);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative, so subtracting half of ascent plus descent puts the middle of
        // the glyphs on y.
        canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2, paint);
        // The paints are shared by every row, so the size is restored for the next one.
        paint.setTextSize(size);
    }

    private int seekRow() {
        // The row nearest the centre, clamped to the list: offset 3.6 in a list of 3 rows gives
        // row 2.
        return Math.max(0, Math.min(mLrcRows.size() - 1, Math.round(mOffsetRows)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPageLyric) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = mLastY = event.getY();
                // Taking the down event lets this view receive the move and up events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                // A drag starts only once vertical movement passes the touch slop and is larger
                // than the horizontal movement, so a right swipe does not scroll.
                if (!mIsDragging && !mLrcRows.isEmpty() && Math.abs(dy) > mTouchSlop
                        && Math.abs(dy) > Math.abs(event.getX() - mDownX)) {
                    mIsDragging = true;
                    stopScroll();
                    // Keeps the parent from taking the gesture once a vertical drag has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsDragging) {
                    // Moving the finger up gives a negative step, which raises the offset and
                    // brings later rows to the centre.
                    mOffsetRows -= (event.getY() - mLastY) / rowHeight();
                    mOffsetRows = Math.max(0, Math.min(mLrcRows.size() - 1, mOffsetRows));
                    invalidate();
                }
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    mIsDragging = false;
                    mCurRow = seekRow();
                    smoothScrollTo(mCurRow);
                    if (mOnSeekToListener != null) {
                        // Seeks to the start time of the row now current.
                        mOnSeekToListener.onSeekTo(mLrcRows.get(mCurRow).getTime());
                    }
                } else {
                    float dx = event.getX() - mDownX;
                    // The swipe counts only when it moves right by more than the slop and more
                    // than it moves vertically.
                    if (dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
                        OnRightDragListener listener = findRightDragListener();
                        if (listener != null) {
                            listener.onRightDrag();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    // A cancelled drag returns to the previous current row and reports no seek.
                    smoothScrollTo(mCurRow);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private OnRightDragListener findRightDragListener() {
        Context context = getContext();
        // Walks down the chain of wrapped contexts, since the view's context may wrap the one that
        // implements the listener.
        while (context instanceof ContextWrapper) {
            if (context instanceof OnRightDragListener) {
                return (OnRightDragListener) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
