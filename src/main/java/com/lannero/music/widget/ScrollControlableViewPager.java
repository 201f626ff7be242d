/*
 * A ViewPager whose swiping can be switched off. While the flag is false, both touch hooks return
 * false without calling ViewPager, so the pager neither intercepts nor consumes touches.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ScrollControlableViewPager extends ViewPager {
    private static final String TAG = ScrollControlableViewPager.class.getSimpleName();
    private boolean isCanScroll = true;
    private Context context;

    public ScrollControlableViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollControlableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.e(TAG, "onTouchEvent: isCanScroll: " + isCanScroll);
        if (isCanScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets every gesture pass to the child pages, so their own taps and
        // scrolling still work while paging is disabled.
        Log.e(TAG, "onInterceptTouchEvent: isCanScroll: " + isCanScroll);
        if (isCanScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setIsCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }
}
