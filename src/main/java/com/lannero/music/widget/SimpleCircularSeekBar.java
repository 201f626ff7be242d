/*
 * Draws circular progress as a ring arc that starts at the top of the view and sweeps clockwise by
 * progress/max of a full turn. onMeasure fits the arc's bounding square inside the view, and
 * setProgress turns progress into an angle and redraws. Loading mode swaps in a fixed white arc of
 * 330 degrees drawn the other way.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.util.DensityUtil;

public class SimpleCircularSeekBar extends View {

    public static final String TAG = "SimpleCircularSeekBar";
    public static final float DEFAULT_RING_WIDTH = 2.5f;                // 圆环的默认宽度
    private Context mContext;

    private float angle = 0;

    private int width;
    private int height;
    private float outerRadius;
    private float ringWidth;
    /**
     * 270 on the Canvas arc scale points straight up, so arcs begin at twelve o'clock.
     */
    private int startAngle = 270;

    private Paint circleColor;

    private long max;
    private long prgress;

    //控制view是否显示
    private boolean SHOW_SEEKBAR = false;

    private RectF rect = new RectF();

    //MARK---------------- 圆环浮点坐标-------------
    private float cx;
    private float cy;
    private float left;
    private float right;
    private float top;
    private float bottom;

    private boolean isLoading = false;

    private Paint circleLoading;
    /**
     * The negative sweep draws counter-clockwise from the top, leaving a 30 degree gap in the
     * loading ring.
     */
    private float loadingAngle = -330;

    public SimpleCircularSeekBar(Context context) {
        this(context, null, 0);
    }

    public SimpleCircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleCircularSeekBar(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircularSeekBar, defStyleAttr, 0);
        init(a, context);
        a.recycle();
    }

    private void init(TypedArray attributeArray, Context context) {
        // Ring width comes from the ringWidth attribute and defaults to 2.5 dp converted to
        // pixels; both paints use it as their stroke width.
        ringWidth = attributeArray.getDimensionPixelSize(
                R.styleable.CircularSeekBar_ringWidth, DensityUtil.getInstance().dp2px(DEFAULT_RING_WIDTH));

        //初始化画笔
        circleColor = new Paint();
        circleColor.setColor(Color.RED);
        circleColor.setStyle(Paint.Style.STROKE);
        circleColor.setAntiAlias(true);
        circleColor.setStrokeWidth(ringWidth);

        //初始化加载状态画笔
        circleLoading = new Paint();
        circleLoading.setColor(Color.WHITE);
        circleLoading.setStyle(Paint.Style.STROKE);
        circleLoading.setAntiAlias(true);
        circleLoading.setStrokeWidth(ringWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();// 获得view宽
        height = getMeasuredHeight();// 获得view高
        // 取最小值
        int minSize = width > height ? height : width;
        float halfRingWidth = ringWidth / 2f;
        // 半径
        outerRadius = minSize / 2f - halfRingWidth;
        // 圆心x坐标
        cx = width / 2;
        // 圆心y坐标
        cy = height / 2;
        // 圆的最左边
        left = cx - outerRadius;
        // 圆的最右边
        right = cx + outerRadius;
        // 圆的最顶部
        top = cy - outerRadius;
        // 圆的最底部
        bottom = cy + outerRadius;
        //圆弧轮廓的矩形边界
        rect.set(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isLoading) {
            canvas.drawArc(rect, startAngle, loadingAngle, false, circleLoading);
        } else {
            canvas.drawArc(rect, startAngle, angle, false, circleColor);
        }
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        // Out-of-range angles reset to an empty ring instead of clamping, so progress above max
        // shows nothing.
        if (angle > 360 || angle < 0) {
            this.angle = 0;
            return;
        }
        this.angle = angle;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setProgress(long prgress) {
        this.prgress = prgress;
        // While max is not positive, the angle stays as it was but the view still redraws; setMax
        // alone does not recompute the angle until the next setProgress.
        if (max > 0) {
            setAngle((float) prgress * 1f / (float) max * 360);
        }
        invalidate();
    }

    public void setProgressColor(int color) {
        // The new color shows on the next redraw, since no invalidate follows.
        circleColor.setColor(color);

    }


    //显示seekbar
    public void ShowSeekBar() {
        SHOW_SEEKBAR = true;
    }

    //取消seekbar的显示
    public void hideSeekBar() {
        SHOW_SEEKBAR = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        invalidate();
    }

}
