/*
 * Shows a full-screen popup after a successful purchase with an image and title taken from a
 * BoughtSuccessResult. Tapping the image closes the popup and hands the result's comment and a new
 * LoginPopupWindow to AdHelper.jumpToAd. The close icon just dismisses. Any dismiss made while
 * hosted by VipWebViewActivity then opens the VIP info screen.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.BoughtSuccessResult;
import com.lannero.music.ui.AdHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.activity.VipWebViewActivity;

public class BoughtSuccessPopupWindow extends CommonPopupWindow {
    private BoughtSuccessResult mResult;
    private ImageView mActivityImage;
    private TextView mActivityTitle;
    private ImageView mCloseView;

    /**
     * Views are looked up after super() because the base constructor inflates contentView; mResult
     * is still null while that constructor runs.
     */
    public BoughtSuccessPopupWindow(View parent, Activity activity, BoughtSuccessResult result) {
        super(parent, activity);
        mResult = result;
        mActivityImage = (ImageView) contentView.findViewById(R.id.iv_activity);
        mActivityTitle = (TextView) contentView.findViewById(R.id.tv_activity_title);
        mCloseView = (ImageView) contentView.findViewById(R.id.iv_close);
    }

    @Override
    public void show() {
        // Listeners are attached in show rather than in the constructor, so each call rebinds them
        // to the current mResult; the avatar drawable appears until the image loads.
        PicassoHelper.with().load(mResult.getImg()).placeholder(R.drawable.my_avator).into(mActivityImage);
        mActivityTitle.setText(mResult.getName());
        mActivityImage.setOnClickListener(v -> {
            dismiss();
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(activity, parentView, null);
            AdHelper.jumpToAd(activity,mResult.getComment(),loginPopupWindow);
        });
        mCloseView.setOnClickListener(v -> {
            dismiss();
        });
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Both the close icon and the image tap go through this override, so either one opens the
        // VIP info screen when the host is VipWebViewActivity.
        if(activity instanceof VipWebViewActivity) {
            UIHelper.startVIPInfoActivity(activity);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_bought_success_with_ad;
    }
}
