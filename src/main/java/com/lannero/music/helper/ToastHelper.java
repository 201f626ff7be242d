/*
 * A lazily created singleton remembers the last text and the time its toast should end, estimated
 * as 2 s for short and 3.5 s for long. show records these under the instance lock and then runs or
 * posts the toast. showToastNotRepeat checks them to skip duplicates.
 */
package com.lannero.music.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.lannero.music.app.AppContext;

/**
 * Shows toasts with the application context; callable from any thread (the toast is posted to
 * the main thread).
 */
public class ToastHelper {

    /**
     * Estimated toast lengths in milliseconds, used only for the repeat check.
     */
    private static final long SHORT_MS = 2000;
    private static final long LONG_MS = 3500;
    private static ToastHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String lastText;
    private long lastShownUntil;

    public static synchronized ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * Shows the text unless the same text is still on screen from an earlier call.
     */
    public void showToastNotRepeat(String text) {
        synchronized (this) {
            // For example, "a" shown at uptime 1000 sets the end to 3000. Another "a" at 2500
            // returns here, while one at 3000 is shown. A null text never counts as a repeat.
            if (text != null && text.equals(lastText) && SystemClock.uptimeMillis() < lastShownUntil) {
                return;
            }
        }
        show(text, Toast.LENGTH_SHORT);
    }

    private void show(final String text, final int duration) {
        synchronized (this) {
            // Every path records here, so a long toast also blocks repeats for 3500 ms.
            lastText = text;
            lastShownUntil = SystemClock.uptimeMillis() + (duration == Toast.LENGTH_LONG ? LONG_MS : SHORT_MS);
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getMyContext(), text, duration).show();
            }
        };
        // On the main thread the toast shows at once; other threads post it to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
