/*
 * Loading dialog with a spinning icon and an optional tip, which can turn into a success or
 * failure message and then close itself. Text given through setTitle is kept in tips and applied
 * once the layout exists in onCreate. The spin starts whenever window focus changes, unless
 * notRotate is set. onSuccess and onFailure swap the icon, stop the spin and schedule a dismiss
 * two seconds later on a Timer, replacing any earlier schedule; dismiss cancels that timer.
 */
package com.lannero.music.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomLoadingDailog extends Dialog {

    private Context context;
    private boolean notRotate;

    private ImageView iv_loading;
    private TextView tv_tips;

    private Animation animation;

    private String tips;

    private Timer timer;

    public CustomLoadingDailog(Context context) {
        super(context, R.style.loading_dialog);
        this.context = context;
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);//加载动画资源文件
        animation.setInterpolator(new LinearInterpolator());//匀速动画
    }

    /**
     * This constructor loads no animation, so the icon never spins.
     */
    public CustomLoadingDailog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        initView();
        initData();
    }

    private void initView() {
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
    }

    private void initData() {
        // An empty or missing tip leaves the layout's own text; before onCreate tv_tips is null,
        // and the tip waits in tips.
        if (tips != null && !tips.isEmpty()) {
            if (tv_tips != null) {
                tv_tips.setText(tips);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on focus loss as well as gain, restarting the spin each time.
        if (!notRotate && animation != null) {
            iv_loading.setAnimation(animation);
            animation.start();//开启动画
        }
    }

    /**
     * 设置是否不旋转，并取消当前动画
     *
     * @param notRotate 是否不旋转
     */
    public void setNotRotate(boolean notRotate) {
        // Cancelling stops the current spin, and the flag keeps later focus changes from
        // restarting it.
        this.notRotate = notRotate;
        if (null != animation) {
            animation.cancel();
        }
    }

    /**
     * 设置图片
     */
    public void setImage(int res) {
        // Needs onCreate to have run; iv_loading is null before then.
        iv_loading.setImageResource(res);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title throws here.
        tips = title.toString();
        initData();
    }

    public void onSuccess(String str) {
        setTitle(str);
        setNotRotate(true);
        setImage(R.drawable.success_icon);

        // Cancelling the old timer means only the latest success or failure decides when the
        // dialog closes.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not on the UI thread.
                dismiss();
            }
        }, 2000);
    }

    public void onFailure(String str) {
        setTitle(str);
        setNotRotate(true);
        setImage(R.drawable.fail_icon);

        // Same replacement of the pending close as in onSuccess.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the timer stops a pending auto-dismiss when the dialog is closed earlier.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
