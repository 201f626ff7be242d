/*
 * Fills the whole view with a vertical linear gradient from mStart at the top to mEnd at the
 * bottom. Both colors start fully transparent, so nothing shows until setColor is called.
 * onSizeChanged caches the size that the gradient and rectangle use.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义渐变色View
 */
public class GradientView extends View {
	private Paint mPaint = new Paint();
	private int mWidth;
	private int mHeight;
	/**
	 * Both colors start transparent, so the view is invisible by default.
	 */
	private int mStart = Color.parseColor("#00000000");
	private int mEnd = Color.parseColor("#00000000");

	public GradientView(Context context) {
		super(context);
	}

	public GradientView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cached because onDraw builds the gradient from these values.
		mWidth = w;
		mHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The gradient is rebuilt on each draw so new colors and sizes take effect; a fixed x at
		// the center makes it purely vertical, and CLAMP extends the end colors.
		LinearGradient lg = new LinearGradient(mWidth / 2, 0, mWidth / 2,
				mHeight, mStart, mEnd, Shader.TileMode.CLAMP);

		mPaint.setShader(lg);
		canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
	}

	/**
	 * 设置渐变色
	 */
	public void setColor(int start, int end) {
		mStart = start;
		mEnd = end;
		// Redraw so the new gradient appears.
		invalidate();
	}
}
