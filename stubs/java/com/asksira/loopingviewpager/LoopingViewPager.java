// Stand-in for LoopingViewPager (not served by the registry): a ViewPager that wraps around with an infinite
// LoopingPagerAdapter, and reports to an indicator the item positions (not the pager's) as pages are dragged.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LoopingViewPager extends ViewPager {

    public interface IndicatorPageChangeListener {
        /**
         * @param selectingPosition the item being moved to
         * @param progress          0 to 1; 1 once it is shown
         */
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }

    private IndicatorPageChangeListener indicatorPageChangeListener;
    private int indicatorSelection;
    private int lastPageChange = -1;
    private int scrollState = SCROLL_STATE_IDLE;

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    /**
     * This stub passes attrs only to ViewPager and never turns pages by itself, unlike the
     * library's LoopingViewPager, which reads its own XML attributes such as isInfinite,
     * autoScroll and scrollInterval and can scroll on a timer.
     */
    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorPageChangeListener == null || getIndicatorCount() == 0) {
                    return;
                }
                int item = toItem(position);
                if (item == indicatorSelection && positionOffset != 0) {
                    indicatorPageChangeListener.onIndicatorProgress(toItem(position + 1), positionOffset);
                } else {
                    if (positionOffset == 0) {
                        indicatorSelection = item;
                    }
                    indicatorPageChangeListener.onIndicatorProgress(item, 1 - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int item = toItem(position);
                if (indicatorPageChangeListener != null && item != lastPageChange) {
                    lastPageChange = item;
                    indicatorPageChangeListener.onIndicatorPageChange(item);
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    post(() -> wrap());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    wrap();
                }
            }
        });
    }

    /**
     * From a copy page at either end to the item it copies.
     */
    private void wrap() {
        LoopingPagerAdapter<?> adapter = loopingAdapter();
        if (adapter != null && adapter.isInfinite()) {
            int position = getCurrentItem();
            if (position == 0 || position == adapter.getCount() - 1) {
                setCurrentItem(adapter.getListPosition(position) + 1, false);
            }
        }
    }

    /**
     * An infinite adapter starts at its first item.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        indicatorSelection = 0;
        lastPageChange = -1;
        LoopingPagerAdapter<?> looping = loopingAdapter();
        if (looping != null && looping.isInfinite()) {
            setCurrentItem(1, false);
        }
    }

    /**
     * The number of items, which an indicator shows.
     */
    public int getIndicatorCount() {
        PagerAdapter adapter = getAdapter();
        LoopingPagerAdapter<?> looping = loopingAdapter();
        return looping != null ? looping.getListCount() : adapter == null ? 0 : adapter.getCount();
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        indicatorPageChangeListener = listener;
    }

    private LoopingPagerAdapter<?> loopingAdapter() {
        return getAdapter() instanceof LoopingPagerAdapter ? (LoopingPagerAdapter<?>) getAdapter() : null;
    }

    private int toItem(int position) {
        LoopingPagerAdapter<?> looping = loopingAdapter();
        int item = looping != null ? looping.getListPosition(position) : position;
        return Math.max(0, Math.min(item, getIndicatorCount() - 1));
    }
}
