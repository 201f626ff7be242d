/*
 * Draws a barcode-scanner overlay on top of the journeyapps ViewfinderView base class. It draws
 * short red corner marks and a border around the framing rectangle, dims everything outside that
 * rectangle, draws a moving laser line, and places two centered hint lines below the frame. Each
 * onDraw draws the laser at its current position, advances it, and schedules a delayed redraw of
 * the frame area. That redraw calls onDraw again, so the animation keeps itself running through
 * draw calls. framingRect, previewFramingRect, paint and laserColor come from the base class.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.lannero.music.R;
import com.lannero.music.util.DensityUtil;
import com.journeyapps.barcodescanner.ViewfinderView;

public class DFViewfinderView extends ViewfinderView {
    /**
     * Pixels the laser line moves down on each frame; it also sets the delay between frames.
     */
    private static final int DEFAULT_LASER_MOVE_SPEED = 6;

    private static final String TIPS_0 = "打开智能电视HiFi音乐应用，进入专辑页面或播放页面";
    private static final String TIPS_1 = "点击“手机”按钮，即可扫描电视显示的二维码在手机上播放";

    /**
     * Decoded lazily on the first bitmap draw and then reused on later frames.
     */
    private Bitmap laserLineBitmap;
    /**
     * Zero selects the plain filled-rectangle branch in drawLaserLine; any other value is decoded
     * as a bitmap.
     */
    private int laserLineResId;
    /**
     * The bitmap branch sets this from the bitmap height; moveLaserSpeed uses it to detect when
     * the line reaches the frame bottom.
     */
    private int laserLineHeight;
    /**
     * Top y of the laser line in canvas pixels; 0 means the line has not yet been placed at the
     * frame top.
     */
    private int laserLineTop;
    /**
     * Delay between redraws in ms; it is computed once from the first frame's height and then
     * reused.
     */
    private int animationDelay = 0;
    private int laserMoveSpeed = DEFAULT_LASER_MOVE_SPEED;
    public DFViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                com.lannero.music.R.styleable.DFViewfinderView);
        // When the layout does not set laserLineDrawable, R.drawable.img_laser is used, so the
        // bitmap branch is the default.
        laserLineResId = typedArray.getResourceId(R.styleable.DFViewfinderView_laserLineDrawable, R.drawable.img_laser);
        typedArray.recycle();

    }

    @Override
    public void onDraw(Canvas canvas) {
        // refreshSizes fills the framing rects from the camera preview; until both exist nothing
        // is drawn.
        refreshSizes();
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        Rect frame = framingRect;
        Rect previewFrame = previewFramingRect;

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Corner marks and border of the framing rect
        int SOLID_COLOR = 0xFFF5332E;
        int SOLID_ALPHA_COLOR = 0x99272727;
        paint.setColor(SOLID_COLOR);
        // Each pair of rects forms an L-shaped corner mark with 69px arms that are 7px thick; e.g.
        // the top-left horizontal arm spans x left+1..left+70 and y top+1..top+8.
        canvas.drawRect(frame.left + 1, frame.top + 1, frame.left + 70, frame.top + 8, paint);
        canvas.drawRect(frame.left + 1, frame.top + 1, frame.left + 8, frame.top + 70, paint);
        canvas.drawRect(frame.right - 70, frame.top + 1, frame.right + 1, frame.top + 8, paint);
        canvas.drawRect(frame.right - 8, frame.top + 1, frame.right + 1, frame.top + 70, paint);
        canvas.drawRect(frame.left + 1, frame.bottom - 8, frame.left + 70, frame.bottom + 1, paint);
        canvas.drawRect(frame.left + 1, frame.bottom - 70, frame.left + 8, frame.bottom + 1, paint);
        canvas.drawRect(frame.right - 70, frame.bottom - 8, frame.right + 1, frame.bottom + 1, paint);
        canvas.drawRect(frame.right - 8, frame.bottom - 70, frame.right + 1, frame.bottom + 1, paint);


        // Outline of the frame, drawn in the same red paint as the corners.
        canvas.drawLine(frame.left, frame.top, frame.right, frame.top, paint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawLine(frame.left, frame.bottom, frame.right, frame.bottom, paint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.bottom, paint);

        // Darken the area outside the framing rect
        paint.setColor(SOLID_ALPHA_COLOR);
        // Four bands cover the area above, left of, right of and below the frame; the side bands
        // end at bottom+1 so they meet the lower band without a gap.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);


        // Draw line
        drawLaserLine(canvas, frame);
        // laser move speed
        moveLaserSpeed(frame);

        // A new paint each frame, with text size 12dp converted to pixels.
        Paint tipsPaint = new Paint();
        tipsPaint.setTextSize(DensityUtil.getInstance().dp2px(12.0F));
        tipsPaint.setColor(Color.WHITE);
        tipsPaint.setTextAlign(Paint.Align.LEFT);
        tipsPaint.setAntiAlias(true);

        Rect bounds = new Rect();
        tipsPaint.getTextBounds(TIPS_0,0,TIPS_0.length(),bounds);
        // x centers the text on the view width; each baseline sits one text height plus 15px below
        // the previous one, e.g. bounds height 30 and frame bottom 800 give baselines 845 and 890.
        canvas.drawText(TIPS_0, getMeasuredWidth() / 2 - bounds.width() / 2, frame.bottom + bounds.height() + 15, tipsPaint);

        tipsPaint.getTextBounds(TIPS_1,0,TIPS_1.length(),bounds);
        canvas.drawText(TIPS_1, getMeasuredWidth() / 2 - bounds.width() / 2, frame.bottom + bounds.height() * 2 + 30, tipsPaint);
    }

    private void drawLaserLine(Canvas canvas, Rect frame) {
        if (laserLineResId == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(laserColor);

            canvas.drawRect(frame.left, laserLineTop, frame.right, laserLineTop + laserLineHeight, paint);
        } else {
            // Decode only once; later frames reuse the bitmap.
            if (laserLineBitmap == null) {
                laserLineBitmap = BitmapFactory.decodeResource(getResources(), laserLineResId);
            }
            laserLineBitmap.getHeight();
            laserLineHeight = laserLineBitmap.getHeight();
            Rect lineRect = new Rect(frame.left, laserLineTop, frame.right, laserLineTop + laserLineHeight);
            // A null source rect draws the whole bitmap, stretched to the frame width at its own
            // height.
            canvas.drawBitmap(laserLineBitmap, null, lineRect, paint);
        }
    }

    private void moveLaserSpeed(Rect frame) {
        // First call places the line at the frame top.
        if (laserLineTop == 0) {
            laserLineTop = frame.top;
        }

        laserLineTop = laserLineTop + laserMoveSpeed;

        // Restart from the top once the line reaches the bottom
        if (laserLineTop + laserLineHeight >= frame.bottom) {
            laserLineTop = frame.top;
        }

        if (animationDelay == 0) {
            // Paces one full pass at about one second, e.g. speed 6 and a 600px frame give
            // 6000/600 = 10 ms per 6px step, 100 steps in all.
            animationDelay = (int) ((1000.0f * laserMoveSpeed) / (frame.bottom - frame.top));
        }
        // Invalidates only the frame plus a 6px margin, which triggers the next onDraw and
        // continues the loop.
        postInvalidateDelayed(animationDelay,
                frame.left - 6,
                frame.top - 6,
                frame.right + 6,
                frame.bottom + 6);
    }
}
