/*
 * Shows an app update prompt that is either optional or forced, depending on the VersionInfo
 * passed to show. show works out canCancel and then sets which views are visible: an optional
 * update shows cancel and update, while a forced one shows only update-now. Cancel, update and
 * back are reported to the OnUpdateClickListener. In forced mode, back and outside touches do not
 * close the dialog, so closing it is left to the listener.
 */
package com.lannero.music.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.entity.VersionInfo;
import com.lannero.music.util.APPUtil;

public class UpdateDialog extends AppCompatDialog implements View.OnClickListener {

    private TextView mTitleTV;
    private TextView mContentTV;
    private TextView mCanCelTV;
    private TextView mUpdateNowTV;
    private TextView mUpdateTV;
    private OnUpdateClickListener mListener;
    /**
     * Set in show; until then it is false, so the dialog behaves as forced.
     */
    private boolean canCancel;

    /**
     * Both update views report an update. Any other view, including cancel, reports a cancel (and
     * closes a cancelable dialog). With no listener, clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.tv_update_now) {
            mListener.onUpdateClick(this);
        } else if (v.getId() == R.id.tv_update) {
            mListener.onUpdateClick(this);
        } else if (canCancel) {
            // An optional update closes on cancel, as back does; the cancel listener reports it.
            cancel();
        } else {
            mListener.onCancelClick(this);
        }
    }

    public UpdateDialog(Context context, OnUpdateClickListener listener) {
        super(context, R.style.BaseDialogStyle);
        this.mListener = listener;
    }

    public UpdateDialog(Context context, int themeResId, OnUpdateClickListener listener) {
        super(context, themeResId);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // The window is 67% of the display width, and the int cast truncates, so 1080 px gives 723
        // px (from 723.6).
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = window.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (metrics.widthPixels * 0.67);//设置dialog宽度为屏幕的67%
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        mTitleTV = findViewById(R.id.tv_title);
        mContentTV = findViewById(R.id.tv_update_content);
        mContentTV.setMovementMethod(ScrollingMovementMethod.getInstance());

        mCanCelTV = findViewById(R.id.tv_cancel);
        mCanCelTV.setOnClickListener(this);
        mUpdateNowTV = findViewById(R.id.tv_update_now);
        mUpdateNowTV.setOnClickListener(this);
        mUpdateTV = findViewById(R.id.tv_update);
        mUpdateTV.setOnClickListener(this);

        // cancel(), back on an optional update and outside touches all run this listener, so each
        // path reaches onCancelClick once.
        setOnCancelListener(dialog -> {
            if (mListener != null) {
                mListener.onCancelClick( UpdateDialog.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no listener, back keeps the default Dialog behaviour regardless of canCancel.
        if (mListener == null) {
            super.onBackPressed();
            return;
        }
        if (canCancel) {
            super.onBackPressed();
        }else {
            // A forced update does not close on back; the listener decides what to do instead.
            mListener.onBackClick(this);
        }
    }

    public UpdateDialog show(VersionInfo info) {
        // super.show() runs first because it triggers onCreate, which finds the views that are
        // filled in below.
        super.show();
        try {
            // Versions are compared part by part through APPUtil.versionNumber. With a range of
            // "1.0.0" to "2.1.0" and forcing on, a local "1.5" makes the dialog non-cancelable; a
            // local "0.9" makes it cancelable.
            int low = APPUtil.versionNumber(info.getLowVersion());
            int high = APPUtil.versionNumber(info.getHighVersion());
            canCancel = low > info.getLocalVersion() || info.getLocalVersion() > high || !info.isForceed();
        } catch (Exception e) {
            // Any exception while reading or parsing the versions makes the update optional.
            canCancel = true;
        }
        // Only an optional update closes when the user touches outside it.
        setCanceledOnTouchOutside(canCancel);
        // A null or empty subject or content is shown as blank text.
        mTitleTV.setText(TextUtils.isEmpty(info.getUpdateSubject()) ? "" : info.getUpdateSubject());
        mContentTV.setText(TextUtils.isEmpty(info.getUpdateContent()) ? "" : info.getUpdateContent());
        mCanCelTV.setVisibility(canCancel ? View.VISIBLE : View.GONE);
        mUpdateTV.setVisibility(canCancel ? View.VISIBLE : View.GONE);
        mUpdateNowTV.setVisibility(canCancel ? View.GONE : View.VISIBLE);

        return this;
    }

    public interface OnUpdateClickListener {

        void onCancelClick(UpdateDialog dialog);

        void onUpdateClick(UpdateDialog dialog);

        void onBackClick(UpdateDialog dialog);
    }
}
