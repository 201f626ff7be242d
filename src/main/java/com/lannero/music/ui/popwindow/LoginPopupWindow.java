/*
 * Login popup centred over a given root view, offering WeChat and phone login only after the
 * consent checkbox is ticked. The checkbox is mirrored into hasChecked, which both login buttons
 * test. The privacy text opens the policy or agreement page by link index. Each accepted tap
 * dismisses the popup and shows the shared progress dialog, and disMiss() is the variant that also
 * hides that dialog.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.activity.AutoLinkStyleTextView;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;

public class LoginPopupWindow extends PopupWindow {

    private static final String TAG =  LoginPopupWindow.class.getSimpleName();
    private View rootView;
    private Activity activity;
    private ImageView mWXLogin;

    private WxLoginProgressDialog pg;

    private CheckBox check_box;

    private boolean hasChecked= false;

    private AutoLinkStyleTextView autoLinkStyleTextView;

    private ImageView mPhoneLogin;

    /**
     * Reuses the caller's progress dialog when one is given, so both sides show and hide the same
     * instance; otherwise it creates its own.
     */
    public LoginPopupWindow(Activity activity, View rootView, WxLoginProgressDialog customProgressDialog){
        this.rootView = rootView;
        this.activity = activity;
        if(customProgressDialog!=null){
            pg = customProgressDialog;
        }else {
            pg = new WxLoginProgressDialog(activity);
        }
        View contentView = LayoutInflater.from(AppContext.getMyContext()).inflate(R.layout.pop_login, null);
        check_box = (CheckBox) contentView.findViewById(R.id.check_box);
        check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasChecked = isChecked;
            }
        });
        autoLinkStyleTextView = (AutoLinkStyleTextView) contentView.findViewById(R.id.privacy);
        autoLinkStyleTextView.setOnClickCallBack(new AutoLinkStyleTextView.ClickCallBack() {
            @Override
            public void onClick(int order) {
                // Index 0 opens the privacy policy and 1 the service agreement; other indexes do
                // nothing.
                switch (order){
                    case 0:
                        /**
                         *隐私政策
                         */
                        UIHelper.startPrivacy(activity);
                        break;
                    case 1:
                        /**
                         *服务协议
                         */
                        UIHelper.startServiceAgreement(activity);
                        break;
                    default:
                        break;
                }
            }
        });
        mWXLogin = (ImageView) contentView.findViewById(R.id.weixin_login_1);
        mWXLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without consent only a toast is shown and the popup stays open.
                if(hasChecked) {
                    // The popup closes before the WeChat checks, so a failed check leaves just a
                    // toast and no progress dialog.
                    dismiss();
                    if (!WxApiHelper.isWxInstalled()) {
                        ToastHelper.getInstance().showLongToast("未安装微信...");
                        return;
                    }

                    if (!WxApiHelper.isWxSupportAPI()) {
                        ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
                        return;
                    }
                    // The dialog is shown before loginWx and is not hidden here; hiding it is left
                    // to disMiss() or to the dialog's owner.
                    pg.showProgressDialog();
                    WxApiHelper.loginWx();
                }else{
                    Toast.makeText(activity,"请先勾选同意《HiFi音乐专业版隐私政策》《服务协议》",Toast.LENGTH_LONG).show();
                }
            }
        });
        mPhoneLogin = (ImageView) contentView.findViewById(R.id.phone_login);
        mPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasChecked){
                    dismiss();
                    pg.showProgressDialog();
                    // Main2Activity gets request code 666, so the SMS login result returns to its
                    // onActivityResult. Other activities start the login screen through UIHelper.
                    if(activity instanceof Main2Activity) {
                        activity.startActivityForResult(new Intent(activity, MobileSMLoginActivity.class), 666);
                    }else {
                        UIHelper.startSMMobileLoginActivity(activity);
                    }
                }else{
                    Toast.makeText(activity,"请先勾选同意《HiFi音乐专业版隐私政策》《服务协议》",Toast.LENGTH_LONG).show();
                }
            }
        });
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Returning false passes every touch on to the popup's normal handling.
        this.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        this.setBackgroundDrawable(AppContext.getMyContext().getResources().getDrawable(R.drawable.pop_login_bg_01));
        this.setAnimationStyle(R.style.loginpopwindow_anim_style);
    }

    public void show(){
        this.showAtLocation(rootView, Gravity.CENTER,0,0);
    }

    /**
     * Differs from dismiss(), which the buttons call and which leaves the progress dialog up; this
     * variant also hides the dialog.
     */
    public void disMiss() {
        super.dismiss();
        if(pg!=null){
            pg.disMissProgressDialog();
        }
    }
}
