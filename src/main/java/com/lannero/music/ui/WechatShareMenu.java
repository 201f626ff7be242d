/*
 * A bottom share popup with two clickable halves and a back control, built from the view that
 * getLayoutView inflates. show() dims the owning activity's window to 70% alpha, raises the popup
 * above any navigation bar and shows it over parentView. The overridden dismiss() restores full
 * alpha, and the back control goes through that same dismiss(). The caller supplies click
 * behaviour for the two halves through the setters.
 */
package com.lannero.music.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lannero.music.R;
import com.lannero.music.util.NavigationBarUtil;

public class WechatShareMenu extends PopupWindow {
    private View popupWindowView;
    private View parentView;
    private int navigationBarOffset;
    private Activity parentActivity;
    private View left;
    private View right;
    private View background_layout;
    private ImageView menuBackIV;

    public static View getLayoutView(Activity activity) {
        // Inflated with no parent, so the root gets no layout params from a parent; the
        // constructor instead sizes the popup to full width and content height.
        return LayoutInflater.from(activity).inflate(R.layout.menu_wechat_share, null);
    }

    public WechatShareMenu(Activity parentActivity, View popupWindowView, View parentView) {
        super(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.parentActivity = parentActivity;
        this.popupWindowView = popupWindowView;
        this.parentView = parentView;

        left = this.popupWindowView.findViewById(R.id.left_layout);
        right = this.popupWindowView.findViewById(R.id.right_layout);
        background_layout = this.popupWindowView.findViewById(R.id.ll_share_menu);

        menuBackIV = (ImageView) popupWindowView.findViewById(R.id.ID_menu_back);
        // Calls the overridden dismiss(), so closing through the back control also undoes the
        // window dimming.
        menuBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    public void setLeftOnClickListener(View.OnClickListener onClickListener) {
        left.setOnClickListener(onClickListener);
    }

    public void setRightOnClickListener(View.OnClickListener onClickListener) {
        right.setOnClickListener(onClickListener);
    }


    public void show() {
        // Must run before showAtLocation so that navigationBarOffset already holds the bar height
        // when it is used as the y offset.
        initNavigationBarIfHas();
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setAnimationStyle(android.R.style.Animation_InputMethod);
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        // Dims the whole activity window behind the popup; dismiss() sets alpha back to 1.
        lp.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(lp);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // With Gravity.BOTTOM, the y offset lifts the popup's bottom edge that many pixels above
        // the screen bottom, which puts it just above a navigation bar when one is present.
        this.showAtLocation(parentView, Gravity.BOTTOM, 0, navigationBarOffset);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.update();
        }
    }

    @Override
    public void dismiss() {
        // Restores the alpha that show() lowered before the popup itself closes.
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        parentActivity.getWindow().setAttributes(lp);
        super.dismiss();
    }


    /**
     * navigationBarOffset is only ever set to the bar height and never reset. It stays 0 when there
     * is no bar or below KitKat.
     */
    public void initNavigationBarIfHas() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (NavigationBarUtil.checkDeviceHasNavigationBar(parentActivity)) {
                int height = NavigationBarUtil.getNavigationBarHeight(parentActivity);
                navigationBarOffset = height;
            }
        }
    }

}
