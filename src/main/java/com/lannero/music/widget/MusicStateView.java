/*
 * Draws a round playback indicator: a ring that grows and then spins while loading, pause bars or
 * a play triangle in the centre, and an inner arc showing how far the current track has played.
 * setState and startAnimation set the state and the animators. A Handler polls the OnlinePlayer
 * singleton every 100 ms, stores position divided by duration in progress and requests redraws.
 * onDraw reads state, clipAngle, rotateAngle and progress. Geometry is recomputed on each measure
 * from the smaller side, and stopAnimtion and onDetachedFromWindow end the polling.
 */
package com.lannero.music.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.core.OnlinePlayer;

public class MusicStateView extends View {

    /**
     * This is the final sweep of the loading ring in degrees, and it leaves a gap so the spin is
     * visible.
     */
    private static final int CLIP_ANGLE = 340;
    private static final int ROTATE_ANGLE = 360;
    /**
     * Stroke width in px, also used to inset the progress arc inside the ring.
     */
    private static final int PAIN_WIDTH = 5;
    private static final int UPDATE_PROGRESS = 1;

    private ValueAnimator clipAnimtor, rotateAnimtor;

    private Paint animPaint, playPaint;
    private RectF circleRect, progressRect;
    private Rect pauseRect;
    /**
     * startAngle 270 is the top of the circle in Canvas degrees, so every arc starts at twelve
     * o'clock and sweeps clockwise.
     */
    private int edge, clipAngle = 350, rotateAngle = 0, color, padding = 0, startAngle = 270, w, h, startX, startY, endX, endY, duration = 1000;
    private float progress;

    private PlayState state = PlayState.STOP;
    public int tag = 0;

    public MusicStateView(Context context) {
        super(context);
        init(context, null);
    }

    public MusicStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MusicStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With null attrs from the one-argument constructor, no attribute is set and the color
        // falls back to R.color.red.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MusicStateView);
        if (ta != null) {
            color = ta.getColor(R.styleable.MusicStateView_stateColor, getResources().getColor(R.color.red));
        }
        ta.recycle();
        animPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animPaint.setColor(color);
        animPaint.setStyle(Paint.Style.STROKE);
        animPaint.setStrokeWidth(PAIN_WIDTH);
        playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playPaint.setStyle(Paint.Style.FILL);
        playPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        w = getMeasuredWidth();
        h = getMeasuredHeight();
        // Example: a view measured 200 by 150 gives edge 120, the diameter used for all drawing,
        // anchored at the top-left corner.
        edge = Math.min(w, h) * 4 / 5;
        initElementLocation();
        if (edge == w * 4 / 5) {
            setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
        } else {
            setMeasuredDimension(heightMeasureSpec, heightMeasureSpec);
        }
    }

    private void initElementLocation() {
        // With edge 120 and padding 0, startX is 40 and endX is 80, the ring spans 0..120 and the
        // progress arc 5..115. The icon therefore sits in the middle third.
        startX = startY = (edge + padding) / 3;
        endX = endY = (edge + padding) * 2 / 3;
        circleRect = new RectF(padding, padding, edge - padding, edge - padding);
        progressRect = new RectF(circleRect.left + PAIN_WIDTH, circleRect.top + PAIN_WIDTH, circleRect.right - PAIN_WIDTH, circleRect.bottom - PAIN_WIDTH);
        pauseRect = new Rect(startX, startY, endX, endY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //是不显示的，就不绘制
        if (state != PlayState.STOP) {
            canvas.save();//save
            // Rotation about the ring's centre (60,60 for edge 120) applies only while the spin
            // runs. save/restore keeps it off the icon and the progress arc.
            if (rotateAnimtor != null && rotateAnimtor.isRunning()) {
                canvas.rotate(rotateAngle, edge / 2, edge / 2);
            }
            canvas.drawArc(circleRect, startAngle, clipAngle, false, animPaint);
            canvas.restore();//恢复画布的save
            //画播放暂停
            if (state == PlayState.PLAYING) {
                // Draws two bars, each a third of the icon width, for example 40..53 and 67..80
                // for edge 120.
                canvas.drawRect(pauseRect.left, pauseRect.top, pauseRect.left + pauseRect.width() / 3, pauseRect.bottom, playPaint);
                canvas.drawRect(pauseRect.right - pauseRect.width() / 3, pauseRect.top, pauseRect.right, pauseRect.bottom, playPaint);
            } else if (state == PlayState.PAUSE) {
                // The triangle points right, from the icon's left corners to the middle of its
                // right edge.
                Path path = new Path();
                path.moveTo(startX, startY);
                path.lineTo(endX, (endY + startY) / 2);
                path.lineTo(startX, endY);
                path.close();
                canvas.drawPath(path, playPaint);
            }
            //画进度
            if (state != PlayState.LOADING) {//非加载状态才画进度
                // For example, progress 0.25 sweeps 90 degrees, from the top round to the right
                // side.
                canvas.drawArc(progressRect, startAngle, progress * ROTATE_ANGLE, false, animPaint);
            }
        }
    }

    public void setAnimtionDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Non-loading states cancel the animators and show a full ring, while LOADING leaves running
     * animators alone. Every state other than STOP starts the progress poll.
     */
    public void setState(PlayState state) {
        this.state = state;
        if (state == PlayState.STOP) {
            stopAnimtion();
        } else {
            if (state != PlayState.LOADING) {
                resetAnimation();
            }
            myHandler.sendEmptyMessage(UPDATE_PROGRESS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops polling once the view is detached, so the handler no longer reschedules itself.
        myHandler.removeMessages(UPDATE_PROGRESS);
    }

    /**
     * The ring first grows from 0 to 340 degrees over duration ms. The end listener then starts an
     * endless 0-360 spin, each turn lasting duration ms, so set the duration before calling.
     */
    public void startAnimation() {
        state = PlayState.LOADING;
        final PropertyValuesHolder phV = PropertyValuesHolder.ofInt("clipAngle", 0, CLIP_ANGLE);
        final PropertyValuesHolder roV = PropertyValuesHolder.ofInt("rotateAngle", 0, ROTATE_ANGLE);
        clipAnimtor = ObjectAnimator.ofPropertyValuesHolder(this, phV);
        clipAnimtor.setDuration(duration);
        clipAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Copies the animated value into the field onDraw reads, then requests a redraw.
                clipAngle = (int) valueAnimator.getAnimatedValue("clipAngle");
                invalidate();
            }
        });
        rotateAnimtor = ObjectAnimator.ofPropertyValuesHolder(this, roV);
        rotateAnimtor.setDuration(duration);
        rotateAnimtor.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rotateAngle = (int) valueAnimator.getAnimatedValue("rotateAngle");
                invalidate();
            }
        });
        clipAnimtor.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rotateAnimtor.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        clipAnimtor.start();
        myHandler.sendEmptyMessage(UPDATE_PROGRESS);
    }

    /**
     * Setting clipAngle to 360 closes the ring for the playing and paused states.
     */
    private void resetAnimation() {
        if (clipAnimtor != null) {
            clipAnimtor.cancel();
        }
        if (rotateAnimtor != null) {
            rotateAnimtor.cancel();
        }
        rotateAngle = 0;
        clipAngle = ROTATE_ANGLE;
    }

    public void stopAnimtion() {
        resetAnimation();
        this.progress = 0;
        // Clears any queued polls, and progress restarts at 0 for the next track.
        myHandler.removeMessages(UPDATE_PROGRESS);
        state = PlayState.STOP;
        invalidate();
    }

    /**
     * The handler is bound to the looper of the thread that creates the view, so polling and
     * redraws run there.
     */
    private Handler myHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == UPDATE_PROGRESS) {
                // A zero duration keeps the previous progress and avoids dividing by zero. For
                // example, 30000 of 120000 ms gives 0.25.
                if(OnlinePlayer.getInstance().getDurationMS()!=0) {
                    progress = (float) OnlinePlayer.getInstance().getCurrentPositionMS() / (float) OnlinePlayer.getInstance().getDurationMS();
                }
                // Polling repeats every 100 ms until the ratio is exactly 1, or until stop or
                // detach removes the pending message.
                if (progress != 1) {
                    myHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 100);
                }
                postInvalidate();
            }
            return true;
        }
    });

    public enum PlayState {

        LOADING,

        PLAYING,

        PAUSE,

        STOP
    }
}
