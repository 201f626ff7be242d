package com.lannero.music.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Text with a tappable tail.
 */
public class TextUtils {

    /**
     * Shows text in normalColor with the part from index start on in highlightColor. A tap on
     * that part goes to listener; with no listener it counts as a tap on the view itself.
     */
    public static void textClickable(final TextView textView, String text, int start, final int normalColor,
                                     final int highlightColor, final View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        int from = Math.max(0, Math.min(start, text.length()));
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                } else {
                    widget.performClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(highlightColor);
                ds.setUnderlineText(false);
            }
        }, from, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setTextColor(normalColor);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }
}
