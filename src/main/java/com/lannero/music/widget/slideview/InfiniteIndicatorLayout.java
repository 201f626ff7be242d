/*
 * Shows the slides in a ViewPager whose adapter repeats the slide list ROUNDS times when there are
 * two or more slides, so pager position p shows slide p % count and the user can page a long way
 * in either direction. addSlider resets the pager to the start of the middle round. A main-thread
 * Handler runs mScrollTask, which advances one page and reposts itself. The pager's scroll-state
 * callbacks cancel it during a drag and re-arm it when idle, and attach and detach do the same.
 * DotsView reads the pager's current item to draw the dots and is redrawn on each page selection.
 */
package com.lannero.music.widget.slideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of slides that pages endlessly in both directions, with a row of dots for the current
 * slide. Auto scroll moves to the next slide every AUTO_SCROLL_INTERVAL ms and waits while the
 * user drags. The page change listener hears slide positions (0..count-1), not pager positions.
 */
public class InfiniteIndicatorLayout extends RelativeLayout {
    private static final long AUTO_SCROLL_INTERVAL = 4000;
    /**
     * The pager holds this many rounds of the slides and starts in the middle one.
     */
    private static final int ROUNDS = 200;

    public enum IndicatorPosition {
        Left_Bottom, Center_Bottom, Right_Bottom
    }

    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final ViewPager mViewPager;
    private final DotsView mDotsView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private boolean mAutoScroll;
    private final int mDp;

    /**
     * Example with 3 slides (count 600): at item 599, 599 + 1 >= 600, so item becomes 3 * 100 +
     * 599 % 3 = 302, set without animation, and the pager then animates to 303, which is slide 0.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mSliders.size() > 1) {
                int item = mViewPager.getCurrentItem();
                if (item + 1 >= mAdapter.getCount()) {
                    // At the last round: the same slide in the middle round, without a jump on screen.
                    item = mSliders.size() * (ROUNDS / 2) + item % mSliders.size();
                    mViewPager.setCurrentItem(item, false);
                }
                mViewPager.setCurrentItem(item + 1, true);
            }
            // The task reposts itself even with fewer than two slides, so the chain runs until
            // removeCallbacks stops it.
            mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // One slide gives a count of 1 and no repetition, and none gives 0; 3 slides give 600
            // pages.
            return mSliders.size() > 1 ? mSliders.size() * ROUNDS : mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a fresh view through getView, so two pages showing the same slide
            // never share a view.
            View view = mSliders.get(position % mSliders.size()).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged rebuild all pages, so
            // after addSlider they follow the new modulo mapping.
            return POSITION_NONE;
        }
    };

    public InfiniteIndicatorLayout(Context context) {
        this(context, null);
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels in one dp, truncated to int; every size below is a multiple of it.
        mDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotsView = new DotsView(context);
        addView(mDotsView, new LayoutParams(LayoutParams.WRAP_CONTENT, 12 * mDp));
        setIndicatorPosition(IndicatorPosition.Center_Bottom);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeListener != null && !mSliders.isEmpty()) {
                    mOnPageChangeListener.onPageScrolled(position % mSliders.size(), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mDotsView.invalidate();
                if (mOnPageChangeListener != null && !mSliders.isEmpty()) {
                    mOnPageChangeListener.onPageSelected(position % mSliders.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The next auto step is counted from the end of a drag.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeCallbacks(mScrollTask);
                } else if (state == ViewPager.SCROLL_STATE_IDLE && mAutoScroll) {
                    // Removing before posting leaves at most one pending step.
                    mHandler.removeCallbacks(mScrollTask);
                    mHandler.postDelayed(mScrollTask, AUTO_SCROLL_INTERVAL);
                }
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Appends a slide; the banner goes back to the first slide.
     */
    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        // With 3 slides this is 300, and 300 % 3 = 0, so the first slide shows at the start of the
        // middle round.
        mViewPager.setCurrentItem(mSliders.size() > 1 ? mSliders.size() * (ROUNDS / 2) : 0, false);
        mDotsView.requestLayout();
        mDotsView.invalidate();
    }

    public void setIndicatorPosition(IndicatorPosition position) {
        LayoutParams lp = (LayoutParams) mDotsView.getLayoutParams();
        lp.addRule(ALIGN_PARENT_BOTTOM);
        // A rule value of 0 clears that rule, so changing the position drops the previous
        // horizontal alignment.
        lp.addRule(CENTER_HORIZONTAL, position == IndicatorPosition.Center_Bottom ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_LEFT, position == IndicatorPosition.Left_Bottom ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, position == IndicatorPosition.Right_Bottom ? TRUE : 0);
        lp.setMargins(8 * mDp, 0, 8 * mDp, 4 * mDp);
        mDotsView.setLayoutParams(lp);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Clearing first keeps repeated calls from starting a second chain that would double the
        // pace.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching clears the pending step but keeps mAutoScroll, so a reattached banner resumes
        // auto scroll.
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * One dot per slide; the current one is opaque.
     */
    private class DotsView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DotsView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is 12dp per slide, for example 36dp for 3 slides.
            setMeasuredDimension(Math.max(0, mSliders.size() * 12 * mDp), 12 * mDp);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With fewer than two slides no dots are drawn, though one slide still reserves 12dp
            // of width.
            if (mSliders.size() < 2) {
                return;
            }
            // The current slide comes from the pager item modulo the slide count, the same mapping
            // the adapter uses.
            int current = mViewPager.getCurrentItem() % mSliders.size();
            for (int i = 0; i < mSliders.size(); i++) {
                mPaint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
                // Dot i sits at the centre of its 12dp cell with a 3dp radius; for example, i = 2
                // is centred at 30dp.
                canvas.drawCircle((12 * i + 6) * mDp, getHeight() / 2f, 3 * mDp, mPaint);
            }
        }
    }
}
