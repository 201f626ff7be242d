/*
 * Builds one equal-width TextView per adapter page inside a horizontal LinearLayout and listens to
 * the attached ViewPager. Scroll events store the position and fraction, scroll the strip to that
 * tab and trigger onDraw, which slides the indicator toward the next tab. A page selection
 * recolours the tabs. setViewPager must come before notifyDataSetChanged, which reads the pager.
 * The colour setters reapply to the last selected tab.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. Tapping a tab
 * shows its page; an indicator under the tabs follows the pager as it scrolls, and the selected
 * tab's text takes the selected colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final float textSize;
    private final int tabPadding;

    private ViewPager pager;
    private int currentPosition;
    /**
     * Fraction, 0 to 1, of the way from currentPosition to the next page, as reported by the
     * pager.
     */
    private float currentPositionOffset;
    /**
     * The last position given to updateTabTextColor, kept so the colour setters can repaint with
     * the same tab selected.
     */
    private int selectedPosition;
    private int textColor = 0xFF666666;
    /**
     * Same default as the normal colour, so the selection shows only after
     * setTextColorResourceSelected.
     */
    private int selectedTextColor = 0xFF666666;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabTextColor(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With fillViewport the container is measured at the strip's width, so the weighted
        // zero-width tabs split that width equally.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns it on so the indicator gets drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        // Indicator height 2dp, side padding 12dp and text size 15sp are converted to pixels once,
        // here.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFF666666);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its scrolling no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // An offset of 0 puts the indicator fully under the current tab until the next scroll
        // event.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabTextColor(currentPosition);
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab keeps the position it was created with, so the tabs have to be rebuilt
                // when the pages change.
                pager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 gives every tab the same share of the row.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), resId));
        invalidate();
    }

    public void setTextColorResource(int resId) {
        textColor = ContextCompat.getColor(getContext(), resId);
        updateTabTextColor(selectedPosition);
    }

    public void setTextColorResourceSelected(int resId) {
        selectedTextColor = ContextCompat.getColor(getContext(), resId);
        updateTabTextColor(selectedPosition);
    }

    /**
     * Gives the tab at position the selected colour and the others the normal one.
     */
    public void updateTabTextColor(int position) {
        selectedPosition = position;
        // The cast holds because only addTab adds children to the private container.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? selectedTextColor : textColor);
        }
    }

    private void scrollToChild(int position, float offset) {
        View child = tabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        // Keeps the current tab centred as far as the row allows.
        int x = child.getLeft() + (int) (offset * child.getWidth()) - (getWidth() - child.getWidth()) / 2;
        // x is clamped at 0 here, and HorizontalScrollView.scrollTo stops it at the right end.
        // Example: a 400-wide strip and a tab at left 300, width 100, offset 0.5 give 300 + 50 -
        // 150 = 200.
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        // No indicator is drawn when there are no tabs or the position lies past them.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves both edges toward the next tab. Example: at offset 0.25, with tabs at 0..100 and
        // 100..250, the indicator spans 25 to 137.5.
        if (next != null && currentPositionOffset > 0f) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        int height = getHeight();
        // A filled bar along the strip's bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
