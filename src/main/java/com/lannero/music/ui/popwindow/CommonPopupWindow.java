/*
 * Base class for the app's full-screen popups. The constructor inflates the layout from
 * getLayoutId, calls the initView hook and sizes the window to match its parent. show dims the
 * host activity window and anchors the popup to the bottom of parentView, lifted by the navigation
 * bar height when there is one. dismiss restores full opacity.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lannero.music.R;
import com.lannero.music.util.NavigationBarUtil;

public class CommonPopupWindow extends PopupWindow {

    /**
     * Vertical offset from the bottom edge; stays 0 unless initNavigationBarIfHas finds a
     * navigation bar.
     */
    private int y;
    protected Activity activity;
    protected View parentView;

    protected View contentView;

    /**
     * getLayoutId and initView are called here, before any subclass field is assigned, so
     * overrides must not read subclass state.
     */
    public CommonPopupWindow(View parent, Activity activity) {
        this.activity = activity;
        this.parentView = parent;
        contentView = LayoutInflater.from(activity).inflate(getLayoutId(),null);
        setContentView(contentView);
        initView();
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void show() {
        initNavigationBarIfHas();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_Toast);
        // Setting alpha to 0.7 on the activity window dims it behind the popup; dismiss sets it
        // back to 1.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        setOutsideTouchable(true);
        setFocusable(true);
        // Offset by y so the popup's bottom sits above the navigation bar, for example 0 on
        // devices without one.
        showAtLocation(parentView, Gravity.BOTTOM, 0, y);
        // Below API level N, update() re-applies the state set above to the popup that is now
        // showing.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            update();
        }
    }

    @Override
    public void dismiss() {
        // Opacity is restored before the window closes, so subclasses that override dismiss and
        // call super get it too.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
        super.dismiss();
    }

    public void initNavigationBarIfHas() {
        // The measured height is used only on KitKat and later devices that report a navigation
        // bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && NavigationBarUtil.checkDeviceHasNavigationBar(activity)) {
            y = NavigationBarUtil.getNavigationBarHeight(activity);
        }
    }

    protected int getLayoutId() {
        return R.layout.pop_ad;
    }

    protected void initView() {

    }
}
