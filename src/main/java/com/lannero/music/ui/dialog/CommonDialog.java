/*
 * A two-button confirmation dialog whose title, message and button labels are passed to the
 * constructor. They are applied only when the dialog is first created. Showing the dialog runs
 * onCreate, which inflates the layout, fills in the texts, sizes the window and wires both buttons
 * to one listener. That listener forwards confirm or cancel to the ClickInterface given through
 * setClickListener. The buttons never dismiss the dialog themselves, so the callback has to do
 * that.
 */
package com.lannero.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.util.SR;

public class CommonDialog extends Dialog {

    private Button Btn_confirm;
    private Button Btn_cancel;
    private TextView Tv_content;
    private TextView Tv_title;
    private ClickInterface clickInterface;
    Context context;
    String TitleText;
    String ContentText;
    String ConfirmText;
    String CancelText;

    public CommonDialog(Context context, String TitleText,
                        String ContentText, String ConfirmText, String CancelText) {
        super(context, R.style.PrivacyDialog);
        this.context = context;
        this.TitleText = TitleText;
        this.ContentText = ContentText;
        this.ConfirmText = ConfirmText;
        this.CancelText = CancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialogView();
    }

    /**
     * The texts are read from the fields here, so changing those fields after creation does not
     * update the views already shown.
     */
    private void initDialogView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        setContentView(view);

        Tv_title      = (TextView)view.findViewById(R.id.Title);
        Tv_content      = (TextView)view.findViewById(R.id.Content);
        Tv_title.setText(TitleText);
        Tv_content.setText(ContentText);

        Btn_confirm  = (Button) view.findViewById(R.id.BtnConfirm);
        Btn_confirm.setText(ConfirmText);
        Btn_confirm.setOnClickListener(new ClickListener());

        Btn_cancel = (Button) view.findViewById(R.id.BtnCancel);
        Btn_cancel.setText(CancelText);
        Btn_cancel.setOnClickListener(new ClickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = SR.getResources().getDisplayMetrics();
        // The width is 80% of the display width from SR's resources, so a 1080 px wide screen
        // gives 864 px; the height stays as the layout and theme set it.
        lp.width = (int) (dm.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
    }

    /**
     * This can be set before or after showing. While it is null, clicks on either button do
     * nothing and the dialog stays open.
     */
    public void setClickListener(ClickInterface clickListener){
        this.clickInterface = clickListener;
    }

    /**
     * One listener serves both buttons and tells them apart by view id; ids it does not know fall
     * through to default and are ignored.
     */
    private class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.BtnConfirm:
                    if(clickInterface != null){
                        clickInterface.doCofirm();
                    }
                    break;
                case R.id.BtnCancel:
                    if(clickInterface != null){
                        clickInterface.doCancel();
                    }
                    break;
                    default:
                        break;
            }
        }
    }

    public interface ClickInterface{
        void doCofirm();
        void doCancel();
    }

}
