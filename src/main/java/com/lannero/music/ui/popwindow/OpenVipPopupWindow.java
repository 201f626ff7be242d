/*
 * Popup built on CommonPopupWindow from the pop_open_vip layout. The close view dismisses it, and
 * the open view starts the VIP web page activity with the flag true while the popup stays open.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.ui.UIHelper;

/**
 * 开通会员弹窗
 */
public class OpenVipPopupWindow extends CommonPopupWindow{

    private View mOpenView;
    private View mCloseView;


    public OpenVipPopupWindow(View parentView, Activity activity) {
        super(parentView, activity);

    }

    @Override
    protected void initView() {

        mOpenView = contentView.findViewById(R.id.v_open);
        mCloseView = contentView.findViewById(R.id.v_close);

        mCloseView.setOnClickListener( view -> dismiss());
        mOpenView.setOnClickListener( view -> UIHelper.startVipWebViewActivity(activity, true));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_open_vip;
    }
}
