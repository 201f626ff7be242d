package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lannero.music.R;
import com.lannero.music.bean.online.Ad;
import com.lannero.music.ui.AdHelper;

/**
 * The home-screen ad: the ad's image over the dimmed screen with a close button. Tapping the
 * image closes the popup and follows the ad's link ("comment") as Main2Activity.jumpToAd does;
 * links that need a login show the given login popup (or a new one when it is null).
 */
public class AdPopupWindow extends CommonPopupWindow {
    private final Ad mAd;
    private final LoginPopupWindow mLoginPopupWindow;
    private final ImageView mAdImage;
    private final View mCloseView;

    public AdPopupWindow(View parent, Activity activity, Ad ad, Bitmap bitmap, LoginPopupWindow loginPopupWindow) {
        super(parent, activity);
        mAd = ad;
        mLoginPopupWindow = loginPopupWindow;
        mAdImage = (ImageView) contentView.findViewById(R.id.iv_ad_image);
        mCloseView = contentView.findViewById(R.id.iv_ad_close);
        mAdImage.setImageBitmap(bitmap);
    }

    @Override
    public void show() {
        mAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AdHelper.jumpToAd(activity, mAd.getComment(), mLoginPopupWindow);
            }
        });
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_home_ad;
    }
}
