/*
 * A WebView that takes every touch for itself and turns only a quick press into a click.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Calendar;

public class NeverClickWebView extends WebView {

    private static final long MAX_CLICK_DURATION = 100;
    public GestureDetector gestureDetector;
    private long startClickTime;

    public NeverClickWebView(Context context) {
        this(context, null);
    }

    public NeverClickWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes all events without passing them to WebView's own handling, so scrolling and
        // taps on the page get no response. A press whose down-to-up time by the wall clock is
        // under 100 ms calls performClick.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                // a short press counts as a click
                if (clickDuration < MAX_CLICK_DURATION) {
                    super.performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true intercepts every touch before any child view receives it.
        return true;
    }
}
