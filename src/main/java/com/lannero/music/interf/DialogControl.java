package com.lannero.music.interf;

import android.app.ProgressDialog;

/**
 * A host that can show and hide one shared wait dialog.
 */
public interface DialogControl {
    void hideWaitDialog();

    ProgressDialog showWaitDialog();

    ProgressDialog showWaitDialog(int resid);

    ProgressDialog showWaitDialog(String text);
}
