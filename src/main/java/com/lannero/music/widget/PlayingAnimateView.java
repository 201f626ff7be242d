/*
 * Draws a small row of vertical bars that bounce while the shared OnlinePlayer reports playback.
 * Each onDraw polls the player. When it is playing, a worker thread is started once; that thread
 * raises the started flag and posts two handler messages. One message builds a looping random
 * animator per bar, and the other keeps invalidating on a timer. Animator updates write bar
 * heights into animatedValue, which onDraw reads, and stopping cancels the animators and fills
 * every bar with the maximum height. The started flag is shared by the thread, the handler loop
 * and the animator listeners, and clearing it ends all three.
 */
package com.lannero.music.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lannero.music.R;
import com.lannero.music.core.OnlinePlayer;

import java.util.Random;

/**
 * des:播放动画
 */
public class PlayingAnimateView extends View implements Runnable {

    /**
     * Message codes for mHandler: RefreshWhat drives the redraw loop and StartWhat builds the
     * per-bar animators. Because they are final and have constant values, they can serve as switch
     * labels.
     */
    public final int RefreshWhat = 1;
    public final int StartWhat = 2;
    //每条线默认最小高度
    private int minHeight = 5;
    //view最大高度
    private int maxHeight = -1;
    //view宽
    private int mWidth = 0;
    //view高
    private int mHeight = 0;
    //线宽
    private float mStrokeWidth = 4;
    //画笔颜色
    private int mPaintColor = Color.RED;
    //每条线之间的间隔
    private float separation = 10;
    //线的条数
    private int linesNum = 4;
    //刷新界面的间隔时间
    private int mRefreshDuration = 100;
    //是否停止音量更改
    private boolean isVolumeStoped = false;

    private boolean isStoped = true;
    //动画执行的间隔时间
    private int mAnimatorduration = 1000;
    //动画时间的随机数
    private int mRandomDuration = 300;
    //起始Y轴坐标
    private int startDrawY = 0;
    private Paint mPaint;
    private Thread thread;
    private boolean isPlaying = false;
    /**
     * Runs on the looper of the thread that built the view, since mHandler is created there.
     * RefreshWhat re-sends itself every mRefreshDuration ms only while isStarted, so clearing the
     * flag ends the redraw loop after at most one more message.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RefreshWhat:
                    if (isStarted) {
                        invalidate();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(RefreshWhat, mRefreshDuration);
                        }
                    }
                    break;
                case StartWhat:
                    startMoveAnimation();
                    break;
            }
            return true;
        }
    };
    // 每条线的动画
    private ValueAnimator[] mValueAnimator;
    private boolean isStarted;
    /**
     * Current height in pixels of each bar, one entry per line; animator updates and
     * stopPlayingAnimation write it, and onDraw reads it.
     */
    public int[] animatedValue;
    private Handler mHandler = new Handler(callback);
    private AudioManager audioManager;

    public PlayingAnimateView(Context context) {
        this(context, null);
    }

    public PlayingAnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayingAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before initialise because the paint and both arrays are styled and
        // sized from them; separation and stroke width are kept as float pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlayingAnimateView);
        linesNum = typedArray.getInt(R.styleable.PlayingAnimateView_barCount, linesNum);
        separation = typedArray.getDimension(R.styleable.PlayingAnimateView_barSeparation, separation);
        mStrokeWidth = typedArray.getDimension(R.styleable.PlayingAnimateView_barStrokeWidth, mStrokeWidth);
        minHeight = typedArray.getDimensionPixelSize(R.styleable.PlayingAnimateView_barMinHeight, minHeight);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.PlayingAnimateView_barMaxHeight, -1);
        mAnimatorduration = typedArray.getInt(R.styleable.PlayingAnimateView_barDuration, mAnimatorduration);
        mRandomDuration = typedArray.getInt(R.styleable.PlayingAnimateView_barRandomDuration, mRandomDuration);
        mRefreshDuration = typedArray.getInt(R.styleable.PlayingAnimateView_barRefreshInterval, mRefreshDuration);
        mPaintColor = typedArray.getColor(R.styleable.PlayingAnimateView_barColor, mPaintColor);
        startDrawY = typedArray.getDimensionPixelSize(R.styleable.PlayingAnimateView_barStartY, 0);
        typedArray.recycle();
        initialise();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.getVisibility() == View.VISIBLE) {
            // Polling the player on every draw is what switches between moving and static bars;
            // while paused, postInvalidateDelayed schedules the next poll, since the handler loop
            // has stopped.
            isPlaying = OnlinePlayer.getInstance().isPlaying();
            if (isPlaying) {
                if (!isStarted) {
                    startPlayingAnimation();
                }
            } else {
                stopPlayingAnimation();
                postInvalidateDelayed(mRefreshDuration);
            }
            // The random peak range in newValueAnimator depends on this cached height, so bars
            // have no random range until the first draw.
            mWidth = canvas.getWidth();
            mHeight = canvas.getHeight();
            float startX = 0;
            float endX = 0;
            // Bars stand on a baseline startDrawY pixels above the bottom and grow upward by
            // animatedValue; bar x sits at separation*(x+1), e.g. separation 10 with four bars
            // gives 10, 20, 30, 40.
            float startY = getViewHeight() - startDrawY;
            float endY = 0;
            for (int x = 0; x < linesNum; x++) {
                endY = startY - animatedValue[x];
                startX += separation;
                endX += separation;
                canvas.drawLine(startX, startY, endX, endY, mPaint);
            }
        } else
            stopPlayingAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayingAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The width leaves one separation of space on both sides of the bars, e.g. four bars at
        // separation 10 measure 10 * 5 = 50 px; the height is whatever the parent allowed.
        int width = (int) (separation * (linesNum + 1));
        setMeasuredDimension(width, height);
    }

    private void initialise() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mPaintColor);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        initAnimatedValue();
    }

    private void initAnimatedValue() {
        animatedValue = new int[linesNum];
        mValueAnimator = new ValueAnimator[linesNum];
        for (int x = 0; x < animatedValue.length; x++) {
            animatedValue[x] = minHeight;
        }
    }

    private void startPlayingAnimation() {
        // A thread is created only while the field is null; stopPlayingAnimation clears the field,
        // so each play after a stop starts a fresh thread that raises isStarted again.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        isVolumeStoped = false;
    }

    private void stopPlayingAnimation() {
        if (!isStarted) return;
        // isStarted is cleared before the animators are cancelled, because cancel fires
        // onAnimationEnd, and that listener chains a new animator only while isStarted is true.
        isStarted = false;
        isStoped = true;
        isVolumeStoped = false;
        if (thread != null) {
            thread = null;
        }
        if (mValueAnimator != null) {
            for (int x = 0; x < mValueAnimator.length; x++) {
                if (mValueAnimator[x] != null) {
                    mValueAnimator[x].cancel();
                    mValueAnimator[x].removeAllListeners();
                }
            }
        }
        // With no configured maximum, stopped bars fill the view height, and from then on
        // maxHeight keeps that value as the random range too.
        if (maxHeight == -1) {
            maxHeight = getViewHeight();
        }
        for (int x = 0; x < animatedValue.length; x++) {
            animatedValue[x] = maxHeight;
        }
    }

    private void startMoveAnimation() {
        for (int x = 0; x < linesNum; x++) {
            newValueAnimator(x);
        }
    }

    /**
     * Each call sets up one bar's cycle: a linear rise from the minimum to a random peak and back.
     * Its end listener calls this method again for the same index, so each bar loops on its own
     * with a fresh peak while started and playing.
     */
    private ValueAnimator newValueAnimator(final int index) {
        Random random = new Random();
        int maxValue = 0;
        // The peak comes from [0, maxHeight) or, with no maximum, [0, mHeight); the zero checks
        // keep nextInt from receiving 0 and leave the peak at 0, which the next step raises to the
        // minimum.
        if (maxHeight == -1) {
            if (mHeight != 0) {
                maxValue = random.nextInt(mHeight);
            }
        } else if (maxHeight != 0) {
            maxValue = random.nextInt(maxHeight);
        }
        final int minValue = getMinHeight();
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        ValueAnimator mValueAnimator = ObjectAnimator.ofInt(minValue, maxValue, minValue);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        //如果最大值超出view高度的三分之一，则随机上调或下调动画时间
        int duration = mAnimatorduration;
        // Peaks above a third of the view height get their duration shifted by up to
        // mRandomDuration either way, e.g. 1000 ± [0, 300) gives 701 to 1299 ms, so the bars drift
        // out of step.
        if (maxValue > mHeight / 3) {
            if (random.nextBoolean()) {
                duration = duration + random.nextInt(mRandomDuration);
            } else {
                duration = duration - random.nextInt(mRandomDuration);
            }
        }
        mValueAnimator.setDuration(duration);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates are dropped once stopped or paused, so the full-height values set by
                // stopPlayingAnimation are not overwritten by a finishing animator.
                if (!isStarted||!isPlaying) {
                    return;
                }
                animatedValue[index] = (Integer) animation.getAnimatedValue();
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isStarted&& isPlaying) {
                    try {
                        newValueAnimator(index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Start is posted to mHandler so the animator runs on that handler's looper thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mValueAnimator != null) {
                    try {
                        mValueAnimator.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Keeping the newest animator in the slot lets stopPlayingAnimation cancel the one
        // currently running for each bar.
        this.mValueAnimator[index] = mValueAnimator;
        return mValueAnimator;
    }

    public void setPaintColor(int mPaintColor) {
        this.mPaintColor = mPaintColor;
        mPaint.setColor(mPaintColor);
        invalidate();
    }

    public void setStrokeWidth(float mStrokeWidth) {
        this.mStrokeWidth = mStrokeWidth;
        mPaint.setStrokeWidth(mStrokeWidth);
        invalidate();
    }

    /**
     * 音量接收广播
     */
    private class MyVolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }

    }

    public int getViewHeight() {
        return mHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    @Override
    public void run() {
        // The thread only flips the flags and posts the two messages; the animation work itself
        // runs on the handler's thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (!isStarted) {
            isStarted = true;
            isStoped = false;
            mHandler.sendEmptyMessage(StartWhat);
            mHandler.sendEmptyMessage(RefreshWhat);
        }
    }
}
