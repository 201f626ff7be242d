package com.lannero.music.widget.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pull to zoom: a scrolling root view whose header grows when the user pulls down while the
 * content is at its top. The header container is stretched by the pull (damped by FRICTION), so
 * the zoom view inside it (a centre-cropped cover) is enlarged; on release the header springs
 * back to its own height. The listener hears the pull start, each step (as a negative scroll
 * value, like a scroll above the top) and the end.
 */
public abstract class PullZoomBaseView<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;
    private static final long RESET_DURATION = 200;

    protected final T mRootView;
    private View mZoomView;
    private ViewGroup mHeaderContainer;
    private int mHeaderHeight;
    private int mZoomViewHeight;

    private final int mTouchSlop;
    private float mInitialY, mInitialX;
    private boolean mIsBeingDragged;
    private boolean mIsZooming;
    private float mScrollValue;
    private ValueAnimator mResetAnimator;
    private OnPullZoomListener mOnPullZoomListener;

    public PullZoomBaseView(Context context) {
        this(context, null);
    }

    public PullZoomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootView = createRootView(context, attrs);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface OnPullZoomListener {
        void onPullStart();

        void onPullZooming(float newScrollValue);

        void onPullZoomEnd(float newScrollValue);
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    /**
     * True when the content is scrolled to its very top, so a pull down zooms the header.
     */
    protected abstract boolean isReadyForPullStart();

    public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
        mOnPullZoomListener = onPullZoomListener;
    }

    public void setZoomView(View zoomView) {
        if (!mIsZooming || mZoomView == null) {
            mZoomView = zoomView;
            mZoomViewHeight = zoomView != null && zoomView.getLayoutParams() != null ? zoomView.getLayoutParams().height : 0;
        }
    }

    /**
     * The header's own height is taken from its layout height, or once it is laid out. A header
     * handed in again during a zoom keeps the height recorded before it.
     */
    public void setHeaderContainer(ViewGroup headerContainer) {
        if (mIsZooming && mHeaderContainer != null) {
            return;
        }
        mHeaderContainer = headerContainer;
        if (headerContainer == null) {
            return;
        }
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        if (lp != null && lp.height > 0) {
            mHeaderHeight = lp.height;
        } else if (headerContainer.getHeight() > 0) {
            mHeaderHeight = headerContainer.getHeight();
        } else {
            headerContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (mHeaderContainer != null && !mIsZooming) {
                        mHeaderHeight = mHeaderContainer.getHeight();
                    }
                }
            });
        }
    }

    public int getmHeaderHeight() {
        return mHeaderHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (canZoom() && dy > mTouchSlop && dy > Math.abs(event.getX() - mInitialX)
                        && isReadyForPullStart()) {
                    mIsBeingDragged = true;
                    mInitialY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float scrollValue = Math.round(Math.min(mInitialY - event.getY(), 0) / FRICTION);
                if (!mIsZooming) {
                    mIsZooming = true;
                    if (mResetAnimator != null) {
                        mResetAnimator.cancel();
                    }
                    if (mOnPullZoomListener != null) {
                        mOnPullZoomListener.onPullStart();
                    }
                }
                mScrollValue = scrollValue;
                pullHeaderToZoom(-scrollValue);
                if (mOnPullZoomListener != null) {
                    mOnPullZoomListener.onPullZooming(scrollValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                if (mIsZooming) {
                    smoothScrollToTop();
                    if (mOnPullZoomListener != null) {
                        mOnPullZoomListener.onPullZoomEnd(mScrollValue);
                    }
                    mIsZooming = false;
                }
                return true;
        }
        return true;
    }

    private boolean canZoom() {
        return mHeaderContainer != null && mHeaderHeight > 0 && mHeaderContainer.isShown();
    }

    /**
     * Makes the header (and a zoom view of fixed height) extra pixels taller than its own height.
     */
    private void pullHeaderToZoom(float extra) {
        if (mHeaderContainer == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = mHeaderHeight + (int) extra;
        mHeaderContainer.setLayoutParams(lp);
        if (mZoomView != null && mZoomViewHeight > 0) {
            ViewGroup.LayoutParams zoomLp = mZoomView.getLayoutParams();
            zoomLp.height = mZoomViewHeight + (int) extra;
            mZoomView.setLayoutParams(zoomLp);
        }
    }

    private void smoothScrollToTop() {
        if (mHeaderContainer == null) {
            return;
        }
        int extra = mHeaderContainer.getLayoutParams().height - mHeaderHeight;
        mResetAnimator = ValueAnimator.ofFloat(extra, 0);
        mResetAnimator.setDuration(RESET_DURATION);
        mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullHeaderToZoom((Float) animation.getAnimatedValue());
            }
        });
        mResetAnimator.start();
    }
}
