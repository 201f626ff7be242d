/*
 * Turns every 《...》 pair in the text given to setText into a clickable span that is tinted and not
 * underlined, and each span passes its ordinal to one shared callback. The constructors install
 * LinkMovementMethod so the spans can receive taps. They also clear the highlight colour, so a
 * pressed link shows no background box. setOnClickCallBack may come before or after setText,
 * because a span reads mClickCallBack only when it is tapped.
 */
package com.lannero.music.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lannero.music.R;

/**
 * A TextView whose 《...》 titles are links. Each link reports its order in the text (0 for the
 * first title, 1 for the second...) to the ClickCallBack, e.g. "《隐私政策》和《服务协议》" gives
 * 0 for the privacy policy and 1 for the service terms.
 */
public class AutoLinkStyleTextView extends TextView {
    /**
     * Every LinkSpan reads this at tap time; while it is null, taps on titles do nothing.
     */
    private ClickCallBack mClickCallBack;

    public AutoLinkStyleTextView(Context context) {
        this(context, null);
    }

    public AutoLinkStyleTextView(Context context, AttributeSet attrs) {
        // textViewStyle keeps the theme's default TextView styling for views inflated from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoLinkStyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this movement method, touches never reach the ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    public interface ClickCallBack {
        void onClick(int index);
    }

    public void setOnClickCallBack(ClickCallBack clickCallBack) {
        mClickCallBack = clickCallBack;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text goes through unchanged and gets no spans.
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // Text set again from this view already carries links; they are made afresh.
        for (LinkSpan old : spannable.getSpans(0, spannable.length(), LinkSpan.class)) {
            spannable.removeSpan(old);
        }
        int index = 0;
        // Example "《A》和《B》": start 0, end 2, span [0,3) gets index 0; the next 《 is found at 4,
        // end 6, span [4,7) gets index 1; no further 《 is found (-1), so the loop stops.
        int start = text.toString().indexOf('《');
        while (start >= 0) {
            int end = text.toString().indexOf('》', start);
            // An unclosed 《 ends the scan; spans already made are kept, and the rest stays plain
            // text.
            if (end < 0) {
                break;
            }
            // end + 1 puts the closing 》 inside the link, so the whole bracketed title is
            // tappable.
            spannable.setSpan(new LinkSpan(index++), start, end + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.toString().indexOf('《', end);
        }
        // The result is always stored as SPANNABLE, whatever type the caller asked for.
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private class LinkSpan extends ClickableSpan {
        private final int index;

        LinkSpan(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View widget) {
            if (mClickCallBack != null) {
                mClickCallBack.onClick(index);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The colour is resolved from the resource on every draw.
            ds.setColor(ContextCompat.getColor(getContext(), R.color.colorHightLight));
            ds.setUnderlineText(false);
        }
    }
}
