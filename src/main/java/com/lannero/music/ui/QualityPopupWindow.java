/*
 * A small drop-down popup holding one quality icon. showPopupWindow toggles it beneath an anchor
 * view. Tapping the icon closes the popup and reports index 0 to the ChangeMusicQuality callback
 * registered with onChoose.
 */
package com.lannero.music.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lannero.music.R;

public class QualityPopupWindow extends PopupWindow {
    private View conentView;
    public ChangeMusicQuality choose;
    private ImageView qualityIV;//无损标志
    /**
     * Must be called before the icon is tapped, because the click handler calls choose without
     * checking it for null.
     */
    public void onChoose(ChangeMusicQuality choose) {
        this.choose = choose;
    }
    public View getConentView(){
        return this.conentView;
    }
    public QualityPopupWindow(final Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.lost_pop_menu, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();


        qualityIV = (ImageView) conentView.findViewById(R.id.ID_qualityIV);
        qualityIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed first, so it is already closed when the callback runs.
                dismiss();
                choose.onChangeIndex(0);
            }
        });
    }

    public void setQualityIV(int qualityIcon) {
        qualityIV.setImageResource(qualityIcon);
    }

    public void showPopupWindow(View v) {
        if (!this.isShowing()) {
            // The x offset is half the anchor's layout-param width plus 30, and the y offset is
            // 40. For example, a width of 200 gives x 130, while WRAP_CONTENT (-2) gives -1 + 30 =
            // 29.
            this.showAsDropDown(v, v.getLayoutParams().width / 2 + 30, 40);
        } else {
            this.dismiss();
        }
    }
}
