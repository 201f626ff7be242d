/*
 * Shows the privacy agreement prompt: an accept button, a decline text and three link-styled text
 * views. The texts are stored by the constructor and applied in onCreate when the dialog is first
 * shown. Accept and decline go through one listener to the ClickInterface from setClickListener,
 * which must dismiss the dialog itself. Link taps open pages through UIHelper: the first view
 * picks the privacy or service agreement page by link index, and the other two each open a single
 * page.
 */
package com.lannero.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.activity.AutoLinkStyleTextView;

/**
 * 协议弹窗
 */

public class PrivacyDialog extends Dialog {

    private TextView btnNo;//取消按钮
    private Button btnYes;//确定按钮
    private ClickInterface clickInterface;
    Context context;
    String confirmBtnText;
    /**
     * The decline label is a SpannableStringBuilder so it can carry styling, and it is set on a
     * plain TextView rather than a Button.
     */
    SpannableStringBuilder cancelBtnText;
    private AutoLinkStyleTextView autoLinkStyleTextView;
    private AutoLinkStyleTextView autoLinkStyleTextView2;
    private AutoLinkStyleTextView autoLinkStyleTextView3;
    public PrivacyDialog(Context context, String confirmBtnText, SpannableStringBuilder cancelBtnText) {
        super(context, R.style.PrivacyDialog);
        this.context = context;
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText = cancelBtnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.privacy_dialog2, null);
        setContentView(view);

        btnNo = (TextView) view.findViewById(R.id.privacy_no);
        btnYes = (Button) view.findViewById(R.id.privacy_yes);
        autoLinkStyleTextView = (AutoLinkStyleTextView) view.findViewById(R.id.privacy_content);
        autoLinkStyleTextView2 = (AutoLinkStyleTextView) view.findViewById(R.id.privacy_sdk);
        autoLinkStyleTextView3 = (AutoLinkStyleTextView) view.findViewById(R.id.privacy_basic);
        btnYes.setText(confirmBtnText);
        btnNo.setText(cancelBtnText);
        btnNo.setOnClickListener(new ClickListener());
        btnYes.setOnClickListener(new ClickListener());
        // Only this view tells its links apart by index, handing the position to openBrowser.
        autoLinkStyleTextView.setOnClickCallBack(new AutoLinkStyleTextView.ClickCallBack() {
            @Override
            public void onClick(int position) {
                openBrowser(position);
            }
        });
        // This callback and the next ignore the position, so any link in these views opens the
        // same page.
        autoLinkStyleTextView2.setOnClickCallBack(new AutoLinkStyleTextView.ClickCallBack() {
            @Override
            public void onClick(int position) {
                UIHelper.startPartners(context);
            }
        });
        autoLinkStyleTextView3.setOnClickCallBack(new AutoLinkStyleTextView.ClickCallBack() {
            @Override
            public void onClick(int position) {
                UIHelper.startBasicMode(context);
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is 80% of the context's display width, so a 720 px screen gives 576 px.
        layoutParams.width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(layoutParams);
    }

    public void setClickListener(ClickInterface clickListener) {
        this.clickInterface = clickListener;
    }

    /**
     * Both buttons share this listener and are told apart by view id. With no ClickInterface set,
     * clicks are ignored and the dialog stays open.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.privacy_yes:
                    if (clickInterface != null) {
                        clickInterface.doCofirm();
                    }
                    break;
                case R.id.privacy_no:
                    if (clickInterface != null) {
                        clickInterface.doCancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface ClickInterface {
        void doCofirm();

        void doCancel();
    }

    /**
     * Position 0 calls startPrivacy and position 1 calls startServiceAgreement; any other position
     * does nothing.
     */
    private void openBrowser(int position) {
        if (position == 0) {
            UIHelper.startPrivacy(context);
        } else if (position == 1) {
            UIHelper.startServiceAgreement(context);
        }
    }
}
