/*
 * Bottom popup that tells the user whether a USB OTG device is attached, with the title chosen
 * from the flag passed to the constructor. show() places it at the bottom of parentView, raised by
 * y, which stays 0 unless initNavigationBarIfHas() ran first and found a navigation bar. Showing
 * dims the activity; dismissing restores it and calls the RefreshDeviceListener, so
 * setRefreshDeviceListener must be called before any dismissal.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.util.NavigationBarUtil;

public class OtgPopupWindow extends PopupWindow {

    private Activity parentActivity;
    private View mMenuView;
    private View tv_cancle;
    private TextView tv_title;

    private RefreshDeviceListener deviceChangeListener;
    private View parentView;
    private boolean isConnected;

    /**
     * isConnected is fixed here; show() only reads it, so the title does not follow later plug or
     * unplug events.
     */
    public OtgPopupWindow(View parentView, Activity context, boolean hasConnected) {
        super(context);
        this.parentActivity = context;
        this.isConnected = hasConnected;
        this.parentView = parentView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.menu_3point5, null);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.color.translucent_black_popup_play_list));
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // A finger lift above the title's top edge dismisses the popup; returning true
            // consumes every touch on the content.
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.tv_title).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        tv_cancle = mMenuView.findViewById(R.id.ID_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
    }

    public void show(){
        if (isConnected){
            tv_title.setText("USB OTG已插入");
        }else{
            tv_title.setText("请插入USB OTG");
        }
        // y is the bottom offset, equal to the navigation bar height when that was measured, so
        // the popup sits above the bar.
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, y);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Lowers the activity window to 70% opacity while the popup is up; dismiss() sets it back
        // to 1.
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(lp);
    }

    private int y;
    @Override
    public void dismiss() {

        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        parentActivity.getWindow().setAttributes(lp);
        // The listener is notified before super.dismiss(), while the popup is still showing.
        deviceChangeListener.onRefreshDevice();
        super.dismiss();
    }

    /**
     * y is set only on KITKAT and later and only when a navigation bar exists; otherwise it keeps
     * its previous value, 0 at first.
     */
    public void initNavigationBarIfHas(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 获取是否存在NavigationBar
            boolean hasNavigationBar = NavigationBarUtil.checkDeviceHasNavigationBar(parentActivity);
            if (hasNavigationBar) {
                y = NavigationBarUtil.getNavigationBarHeight(parentActivity);
            }
        }
    }

    public void setRefreshDeviceListener(RefreshDeviceListener listener){
        this.deviceChangeListener = listener;
    }
}
