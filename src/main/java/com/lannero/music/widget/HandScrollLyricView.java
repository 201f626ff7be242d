/*
 * A ScrollView subclass that draws the lyric text itself, one centered line per map entry. Lines
 * stack downward from the view's vertical middle and are shifted up by a pixel offset. seekTo
 * moves that offset by one line pitch per call. Moving down stops once the last line's baseline
 * reaches the middle, and moving up stops at zero. lastY, recorded during each draw, is what lets
 * seekTo know where the last line is.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ScrollView;

import com.lannero.music.R;
import com.lannero.music.lyric.LrcRowText;
import com.lannero.music.util.SR;
import com.lannero.music.util.TypefaceFactory;

import java.util.concurrent.ConcurrentSkipListMap;

public class HandScrollLyricView extends ScrollView {
    private static final String TAG = HandScrollLyricView.class.getSimpleName();
    private float size;
    /**
     * Baseline y of the last lyric line in the latest draw; seekTo compares it with the middle.
     */
    private float lastY;

    private Paint mPaint;
    private Paint mCurrentPaint;
    /**
     * initialize gives both the same value, so the highlighted line looks like the others.
     */
    int highlightColor, normalColor;
    private float mMiddleX, mMiddleY;
    private int mHeight;
    private int mLyricIndex = 0;
    private int sizeWord = 0;
    private int interval = 120;
    private float fontHeight = 0;

    private float offsetY;

    /**
     * Keyed by line index from 0; onDraw reads keys 0 to size-1, so they must all be present.
     */
    private ConcurrentSkipListMap<Integer, LrcRowText> lyricListMap;

    public HandScrollLyricView(Context context) {
        this(context, null);
    }

    public HandScrollLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandScrollLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        highlightColor = Color.parseColor("#40FFFFFF");
        normalColor = Color.parseColor("#40FFFFFF");

        Resources resources = SR.getResources();
        sizeWord = resources.getDimensionPixelSize(R.dimen.size_word);
        interval = (int) resources.getDimension(R.dimen.interval);

        // mPaint
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(sizeWord);
        // Full line height from the font metrics; adding 10px gives the line pitch that
        // drawLineText and seekTo share.
        fontHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
        mPaint.setColor(normalColor);
        mPaint.setTypeface(TypefaceFactory.newInstance(getContext()).createTypeface());

        // highlight mPaint
        mCurrentPaint = new Paint();
        mCurrentPaint.setAntiAlias(true);
        mCurrentPaint.setColor(highlightColor);
        mCurrentPaint.setTextSize(sizeWord);
        mCurrentPaint.setTypeface(TypefaceFactory.newInstance(getContext()).createTypeface());

        //set center
        mPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentPaint.setTextAlign(Paint.Align.CENTER);

        // Starts empty, so nothing is drawn until setLyricListMap supplies lines.
        lyricListMap = new ConcurrentSkipListMap<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Copies the lines in key order 0..n-1 into an array for drawLineText.
        int totalLine = lyricListMap.entrySet().size();
        String[] lrcLinesArr = new String[totalLine];

        for (int i = 0; i < totalLine; i++) {
            lrcLinesArr[i] = lyricListMap.get(i).getContent();
        }

        int currentIndex = 0;
        drawLineText(canvas, currentIndex, lrcLinesArr);
    }

    /**
     * Pixels the text is scrolled up; seekTo never lets it go below zero.
     */
    private float offset = 0;

    private void drawLineText(Canvas canvas, int index, String... lines) {
        float high = fontHeight + 10;
        for (int i = 0; i < lines.length; i++) {
            float posY = mMiddleY + (i + 1) * high - offset;
            if (i == index) {
                mPaint.setColor(highlightColor);
            } else {
                mPaint.setColor(normalColor);
            }

            canvas.drawText(lines[i], mMiddleX, posY, mPaint);
            if (i == lines.length - 1) {
                // Recorded for seekTo's down-limit check.
                lastY = posY;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Lines are centered on mMiddleX and start below mMiddleY.
        mMiddleX = w * 0.5f;
        mHeight = h;
        mMiddleY = h * 0.5f;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void seekTo(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Scrolls down only while the last line is still below the middle, so the last line
            // stops near the center.
            if (mMiddleY < lastY) {
                offset += fontHeight + 10;
                invalidate();
            }
        } else {
            // Any key other than DPAD_DOWN scrolls up; offset stops at zero.
            if (offset > 0) {
                offset = Math.max(0, offset - (fontHeight + 10));
                invalidate();
            }
        }
    }

    /**
     * Stores the caller's map itself and redraws from it.
     */
    public void setLyricListMap(ConcurrentSkipListMap<Integer, LrcRowText> lyricListMap) {
        this.lyricListMap = lyricListMap;
        invalidate();
    }

    public ConcurrentSkipListMap<Integer, LrcRowText> getLyricListMap() {
        return lyricListMap;
    }
}
