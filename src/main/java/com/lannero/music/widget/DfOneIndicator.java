/*
 * Draws a two-dot indicator: two filled circles centered in the view, 14dp apart with a 3dp
 * radius. setShowLeft chooses which dot is light gray and which is gray, then redraws. onMeasure
 * caches the size that onDraw uses for centering, and init converts the dp constants to pixels
 * through the display metrics.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class DfOneIndicator extends View {

	private String TAG = DfOneIndicator.class.getSimpleName();
	private static final int POINTS_DISTANCE = 14;// 两个点之间的固定距离
	private static final int POINTS_RADIUS = 3;// 点的固定大小

	/**
	 * True paints the left dot light gray and the right dot gray; false swaps them.
	 */
	private boolean showLeft = true;

	private int radiusPx;
	private int pointsDistancePx;

	/**
	 * dp2px reads this, so init assigns it before doing any conversion.
	 */
	private DisplayMetrics metric;

	private Paint leftPaint;
	private Paint rightPaint;

	private float width;
	private float height;

	public DfOneIndicator(Context context) {
		super(context);
		init();
	}

	public DfOneIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DfOneIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cached here because onDraw centers both dots on these values.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	private void init() {
		metric = getResources().getDisplayMetrics();
		pointsDistancePx = dp2px(POINTS_DISTANCE);
		radiusPx = dp2px(POINTS_RADIUS);
		leftPaint = new Paint();
		leftPaint.setAntiAlias(true);
		leftPaint.setColor(Color.LTGRAY);
		leftPaint.setStyle(Paint.Style.FILL);
		rightPaint = new Paint();
		rightPaint.setAntiAlias(true);
		rightPaint.setColor(Color.GRAY);
		rightPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both colors are set on every draw, so the shading always follows showLeft.
		if (showLeft) {
			rightPaint.setColor(Color.GRAY);
			leftPaint.setColor(Color.LTGRAY);
		} else {
			leftPaint.setColor(Color.GRAY);
			rightPaint.setColor(Color.LTGRAY);
		}
		// Dots sit at width/2 minus and plus half the distance, e.g. width 100 and distance 28px
		// put them at x 36 and 64.
		canvas.drawCircle(width / 2 - pointsDistancePx / 2, height / 2,
				radiusPx, leftPaint);
		canvas.drawCircle(width / 2 + pointsDistancePx / 2, height / 2,
				radiusPx, rightPaint);
	}

	public void setShowLeft(boolean isShowLeft) {
		Log.e(TAG, "setShowLeft: " + isShowLeft);
		showLeft = isShowLeft;
		// Triggers onDraw so the new shading appears.
		invalidate();
	}

	/**
	 * Converts dp with the display density and truncates to int, e.g. density 2.0 turns 14dp into
	 * 28px.
	 */
	public int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				metric);
	}
}
