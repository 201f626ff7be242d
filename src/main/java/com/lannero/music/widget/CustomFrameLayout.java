/*
 * Percent-based frame layout that recognises one swipe per touch (down, left or right) by
 * comparing where the finger went down with where it came up, and reports it to the matching
 * listener. ACTION_DOWN stores the start point and claims the gesture, and ACTION_UP classifies
 * the movement against the system touch slop. Movement in between is ignored, and upward swipes
 * are not reported.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zhy.android.percent.support.PercentFrameLayout;

public class CustomFrameLayout extends PercentFrameLayout {
    private static final String TAG = CustomFrameLayout.class.getSimpleName();

    private OnDragLeftListener onDragLeftListener;
    private OnDragDownListener onDragDownListener;
    private OnDragRightListener onDragRightListener;
    private Context context;
    /**
     * The system's minimum distance in pixels before a movement counts as a swipe; set in init.
     */
    private float mTouchSlop;
    /**
     * downX == 0 doubles as "no start point recorded", so a touch that starts exactly at x = 0 is
     * treated as having none.
     */
    private float downX, downY;

    /**
     * Public; both constructors call it.
     */
    public void init(Context context) {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.context = context;
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomFrameLayout(Context context) {
        super(context);
        init(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                Log.e(TAG, "onTouchEvent:  ACTION_DOWN downX:" + downX + " downY:" + downY);
                // Returning true on down is what lets this view receive the matching ACTION_UP.
                return true;

            case MotionEvent.ACTION_UP:
                if (downX == 0) {
                    return super.onTouchEvent(event);
                }
                float upX = event.getX();
                float upY = event.getY();

                float offsetX0 = Math.abs((upX - downX));
                float offsetY0 = Math.abs((upY - downY));
                // Down is checked first, then left, then right. Each needs more than the slop
                // along its own axis and more movement on that axis than on the other. Example:
                // down at (100,100), up at (30,120), slop 24: the offsets are 70 and 20, and 20 is
                // not beyond the slop downward, so it is a left swipe.
                if ((upY - downY) > mTouchSlop && offsetY0 > offsetX0) {
                    if (onDragDownListener != null) {
                        Log.e(TAG, "onTouchEvent: onDragDownListener != null");
                        onDragDownListener.onDragDown();
                        return true;
                    }
                } else if ((downX - upX) > mTouchSlop && offsetX0 > offsetY0) {
                    Log.e(TAG, "onTouchEvent: downX:" + downX + " downY:" + downY);
                    Log.e(TAG, "onTouchEvent: upX:" + upX + " upY:" + upY);
                    if (onDragLeftListener != null) {
                        Log.e(TAG, "onTouchEvent: onDragLeftListener != null");
                        onDragLeftListener.onDragLeft();
                        return true;
                    }
                } else if ((upX - downX) > mTouchSlop && offsetX0 > offsetY0) {
                    if (onDragRightListener != null) {
                        Log.e(TAG, "onTouchEvent: onDragRightListener != null");
                        onDragRightListener.onDragRight();
                        return true;
                    }
                }
                // When no listener handles the swipe, the start point is cleared and the event
                // falls through to the parent's handling.
                downX = 0;
                break;

        }

        return super.onTouchEvent(event);
    }

    public interface OnDragDownListener {
        void onDragDown();
    }

    public interface OnDragLeftListener {
        void onDragLeft();
    }

    public interface OnDragRightListener {
        void onDragRight();
    }

    public void setOnDragDownListener(OnDragDownListener onDragDownListener) {
        this.onDragDownListener = onDragDownListener;
    }

    public void setOnDragLeftListener(OnDragLeftListener onDragLeftListener) {
        this.onDragLeftListener = onDragLeftListener;
    }

    public void setOnDragRightListener(OnDragRightListener onDragRightListener) {
        this.onDragRightListener = onDragRightListener;
    }

}
