/*
 * Static factories that configure dialogs without showing them: a progress dialog and AlertDialog
 * builders for a message or a confirm question. The two-argument confirm method delegates to the
 * four-argument one with a null cancel listener.
 */
package com.lannero.music.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builders for the app's simple dialogs. The builders are returned unshown; callers call show().
 */
public class DialogHelper {

    /**
     * Returned unshown; the caller shows and dismisses it.
     */
    public static ProgressDialog getWaitDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // A tap outside does not close the dialog; this setting covers touches only, so the back
        // key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * A message with one OK button.
     */
    public static AlertDialog.Builder getMessageDialog(Context context, String message, DialogInterface.OnClickListener onOkClickListener) {
        // With a null listener, OK just dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkClickListener);
    }

    /**
     * A question with OK and Cancel; Cancel only closes the dialog.
     */
    public static AlertDialog.Builder getConfirmDialog(Context context, String message, DialogInterface.OnClickListener onOkClickListener) {
        return getConfirmDialog(context, message, onOkClickListener, null);
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String message, DialogInterface.OnClickListener onOkClickListener,
                                                       DialogInterface.OnClickListener onCancelClickListener) {
        // Button labels come from Android's own strings, so they follow the device language.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkClickListener)
                .setNegativeButton(android.R.string.cancel, onCancelClickListener);
    }
}
