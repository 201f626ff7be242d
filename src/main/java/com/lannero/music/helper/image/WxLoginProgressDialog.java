package com.lannero.music.helper.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.lannero.music.R;

/**
 * The spinner shown while a login or another request is on its way. One dialog per owner; show
 * and dismiss may be called any number of times.
 */
public class WxLoginProgressDialog {

    private final Context context;
    private ProgressDialog dialog;

    public WxLoginProgressDialog(Context context) {
        this.context = context;
    }

    public void showProgressDialog() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.loading));
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void disMissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window went away with its activity
            }
        }
    }
}
